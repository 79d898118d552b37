package de.di.dokinform.scheduler;

/**
 * Listens to a task.
 */
public interface TaskListener {
}

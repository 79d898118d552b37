package de.di.dokinform.scheduler;

/**
 * Executes the tasks that the scheduler finds due.
 */
public interface Executor {

    /**
     * Executes the task.
     *
     * @param t the task
     */
    public void execute(Task t);
}

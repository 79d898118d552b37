package de.di.dokinform.scheduler;

/**
 * Describes the actual job, which should be
 * executed by the scheduler.
 */
public interface Task {

    /**
     * Adds the task listener.
     *
     * @param l the listener
     */
    public void addTaskListener(TaskListener l);

    /**
     * Removes the task listener.
     *
     * @param l the listener
     */
    public void removeTaskListener(TaskListener l);

    /**
     * Job is finished.
     */
    public void finished();

    /**
     * Sets the scheduling pattern for the job.
     *
     * @param p the new pattern
     */
    public void setPattern(SchedulerPattern p);

    /**
     * Returns the Scheduling pattern for the job.
     *
     * @return the scheduler pattern
     */
    public SchedulerPattern getPattern();

    /**
     * Gets the interval, when the job should be executed.
     *
     * @return the interval
     */
    public long getInterval();

    /**
     * Sets the interval for running the job.
     * interval != 0 => no. of milliseconds between runs
     * interval == 0 => use pattern
     *
     * @param d the new interval
     */
    public void setInterval(long d);

    /**
     * Sets the last runtime of the job.
     *
     * @param d the new last runtime
     */
    public void setLastRuntime(long d);

    /**
     * Gets the last runtime of the job.
     *
     * @return the last runtime
     */
    public long getLastRuntime();
}

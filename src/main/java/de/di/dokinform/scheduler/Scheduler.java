package de.di.dokinform.scheduler;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Runs in a thread and executes jobs according to a certain pattern.
 */
public class Scheduler extends Thread {

    private enum State {

        Running, Finished
    }
    private Executor executor;
    private LinkedList<Task> taskList = new LinkedList<Task>();
    private Semaphore mutex = new Semaphore(1);
    private volatile State state;
    private long lastRunTime = 0;

    /**
     * Constructor.
     */
    public Scheduler(Executor exec) {
        this.executor = exec;

    }

    /**
     * Runs the scheduler.
     */
    @Override
    public void run() {

        state = State.Running;

        Calendar c = Calendar.getInstance();

        while (state == State.Running) {

            c.setTimeInMillis(System.currentTimeMillis());

            boolean locked = false;

            // An interrupted wait returns false, so acquiring is retried until it succeeds.
            while (!locked) {
                locked = lock();
            }

            // pattern based tasks are checked once in each calendar minute, all in its first pass
            boolean patternsDue = System.currentTimeMillis() - lastRunTime >= 60000;
            if (patternsDue) {
                lastRunTime = c.getTimeInMillis() / 60000 * 60000;
            }

            for (Task t : taskList) {

                if (t.getInterval() != 0) {
                    // The interval must be strictly exceeded, and the new last runtime is taken
                    // only after execute returns.
                    if (System.currentTimeMillis() - t.getLastRuntime() > t.getInterval()) {
                        executor.execute(t);
                        t.setLastRuntime(System.currentTimeMillis());
                    }
                } else if (t.getInterval() == 0 && patternsDue) {

                    // Matched against the time read at the start of the pass; because patternsDue
                    // is true at most once per minute, each pattern task runs at most once a
                    // minute.
                    if (t.getPattern().match(c)) {
                        executor.execute(t);
                    }
                }
            }

            unlock();

            try {
                // Passes are about five seconds apart; an interrupt only shortens the wait.
                sleep(5 * 1000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Locks the list of tasks for synchronized access.
     *
     * @return true, if successful.
     */
    public boolean lock() {
        try {
            mutex.acquire();
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Unlocks the list of tasks.
     */
    public void unlock() {
        mutex.release();
    }

    /**
     * Adds a task.
     *
     * @param pattern pattern
     * @param t task
     * @throws PatternException the pattern exception
     */
    public void addTask(String pattern, Task t) throws PatternException {
        // An invalid pattern throws here, before the task or the list is changed.
        SchedulerPattern p = new SchedulerPattern(pattern);
        t.setPattern(p);
        taskList.add(t);
    }

    /**
     * Clear tasks.
     */
    public void clearTasks() {
        taskList.clear();
    }

    /**
     * Shutdown the scheduler.
     */
    public void shutdown() {
        // The loop ends only after finishing its current pass and sleep.
        this.state = State.Finished;
    }

}

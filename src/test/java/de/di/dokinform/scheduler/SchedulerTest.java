/*
 * Tests Scheduler with TestTask, which only stores what the scheduler sets. The executor lambdas
 * record the tasks they get and count down latches that the test thread waits on. The first test
 * checks which tasks the first pass hands to the executor. The second checks that an every-minute
 * pattern task still runs in three minutes in a row while an interval task holds the executor.
 */
package de.di.dokinform.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SchedulerTest {

    /**
     * A task that only keeps what the scheduler sets.
     */
    private static class TestTask implements Task {

        private SchedulerPattern pattern;
        private long interval;
        private long lastRuntime;

        TestTask(long interval) {
            this.interval = interval;
        }

        public void addTaskListener(TaskListener l) {
        }

        public void removeTaskListener(TaskListener l) {
        }

        public void finished() {
        }

        public void setPattern(SchedulerPattern p) {
            pattern = p;
        }

        public SchedulerPattern getPattern() {
            return pattern;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long d) {
            interval = d;
        }

        public void setLastRuntime(long d) {
            lastRuntime = d;
        }

        public long getLastRuntime() {
            return lastRuntime;
        }
    }

    @Test
    public void dueTasksAreHandedToTheExecutor() throws Exception {
        // Read before start, so the patterns below are built around the minute the first pass
        // falls in.
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        TestTask otherMinute = new TestTask(0);
        TestTask invalid = new TestTask(1000);
        TestTask interval = new TestTask(1000);
        TestTask thisMinute = new TestTask(0);
        List<Task> executed = Collections.synchronizedList(new ArrayList<Task>());
        // Two tasks are expected to be due.
        CountDownLatch due = new CountDownLatch(2);
        Scheduler scheduler = new Scheduler(t -> {
            executed.add(t);
            due.countDown();
        });
        // The minute 30 away never matches now: at minute 45 the pattern is "15 * * * *".
        scheduler.addTask((minute + 30) % 60 + " * * * *", otherMinute);
        try {
            // Minute 61 is outside 0 to 59, so addTask throws, and the task's pattern stays null.
            scheduler.addTask("61 * * * *", invalid);
            fail();
        } catch (PatternException expected) {
        }
        scheduler.addTask("* * * * *", interval);
        // Matches this minute and the next, so the task is still due if the minute turns before
        // the first pass: at minute 59 the pattern is "59,0 * * * *".
        scheduler.addTask(minute + "," + (minute + 1) % 60 + " * * * *", thisMinute);
        scheduler.start();
        assertTrue(due.await(5, TimeUnit.SECONDS));
        scheduler.shutdown();
        scheduler.interrupt();
        // Waits up to 5 s for the scheduler thread to end, so no late pass changes the list before
        // it is compared.
        scheduler.join(5000);
        // The tasks must arrive in the order they were added, and the task for the other minute
        // must be missing.
        assertEquals(Arrays.asList(interval, thisMinute), executed);
        assertTrue(interval.getLastRuntime() > 0);
        assertNull(invalid.getPattern());
    }

    /**
     * An interval task that keeps the executor busy until second 58 moves the passes to second
     * 3 of each minute; a pattern task for every minute still runs in each of them.
     */
    @Test
    public void patternTasksRunInEveryMinute() throws Exception {
        TestTask everyMinute = new TestTask(0);
        TestTask busy = new TestTask(1);
        List<Integer> minutes = Collections.synchronizedList(new ArrayList<Integer>());
        CountDownLatch passes = new CountDownLatch(3);
        Scheduler scheduler = new Scheduler(t -> {
            if (t == everyMinute) {
                // Records the minute of each run of the pattern task and returns at once, without
                // counting a pass.
                minutes.add(Calendar.getInstance().get(Calendar.MINUTE));
                return;
            }
            passes.countDown();
            try {
                // Sleeps until second 58 of the current minute: at 12.000 s it sleeps 46 s, and
                // past 58 s it does not sleep.
                Thread.sleep(Math.max(0, 58000 - System.currentTimeMillis() % 60000));
            } catch (InterruptedException e) {
            }
        });
        scheduler.addTask("* * * * *", everyMinute);
        scheduler.addTask("* * * * *", busy);
        // The first pass comes between seconds 4 and 56, so the second one is less than a minute later.
        while (System.currentTimeMillis() % 60000 < 4000 || System.currentTimeMillis() % 60000 > 56000) {
            Thread.sleep(500);
        }
        scheduler.start();
        // 150 s leaves room for three passes about a minute apart.
        assertTrue(passes.await(150, TimeUnit.SECONDS));
        scheduler.shutdown();
        scheduler.interrupt();
        scheduler.join(5000);
        int minute = minutes.get(0);
        // The three minutes must follow each other, wrapping at 60: 59, 0, 1.
        assertEquals(Arrays.asList(minute, (minute + 1) % 60, (minute + 2) % 60), minutes);
    }
}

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
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        TestTask otherMinute = new TestTask(0);
        TestTask invalid = new TestTask(1000);
        TestTask interval = new TestTask(1000);
        TestTask thisMinute = new TestTask(0);
        List<Task> executed = Collections.synchronizedList(new ArrayList<Task>());
        CountDownLatch due = new CountDownLatch(2);
        Scheduler scheduler = new Scheduler(t -> {
            executed.add(t);
            due.countDown();
        });
        scheduler.addTask((minute + 30) % 60 + " * * * *", otherMinute);
        try {
            scheduler.addTask("61 * * * *", invalid);
            fail();
        } catch (PatternException expected) {
        }
        scheduler.addTask("* * * * *", interval);
        scheduler.addTask(minute + "," + (minute + 1) % 60 + " * * * *", thisMinute);
        scheduler.start();
        assertTrue(due.await(5, TimeUnit.SECONDS));
        scheduler.shutdown();
        scheduler.interrupt();
        scheduler.join(5000);
        assertEquals(Arrays.asList(interval, thisMinute), executed);
        assertTrue(interval.getLastRuntime() > 0);
        assertNull(invalid.getPattern());
    }
}

package de.di.dokinform.scheduler;

import it.sauronsoftware.cron4j.InvalidPatternException;
import it.sauronsoftware.cron4j.SchedulingPattern;

import java.util.Calendar;

/**
 * A scheduling pattern of five cron fields: minute, hour, day of month, month and day of week.
 */
public class SchedulerPattern {

    private SchedulingPattern pattern;

    /**
     * Constructor.
     *
     * @param pattern the pattern
     * @throws PatternException if the pattern is invalid
     */
    public SchedulerPattern(String pattern) throws PatternException {
        try {
            this.pattern = new SchedulingPattern(pattern);
        } catch (InvalidPatternException e) {
            throw new PatternException(e.getMessage());
        }
    }

    /**
     * Tells whether the pattern matches the minute of the calendar, in the calendar's time zone.
     *
     * @param c the calendar
     * @return true, if it matches
     */
    public boolean match(Calendar c) {
        return pattern.match(c.getTimeZone(), c.getTimeInMillis());
    }
}

package de.di.dokinform.scheduler;

/**
 * Thrown for an invalid scheduling pattern.
 */
public class PatternException extends Exception {

    /**
     * Constructor.
     *
     * @param message the message
     */
    public PatternException(String message) {
        super(message);
    }
}

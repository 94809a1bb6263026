package org.jivesoftware.openfire.roster;

/**
 * A checked exception that RosterItemShare throws and catches in the same setter, so it never
 * reaches callers.
 */
public class RosterItemShareModifyException extends Exception {
	public RosterItemShareModifyException() {
    }

    /**
     * Construct a new instance with the specified detail message.
     *
     * @param msg   Detail message.
     */
    public RosterItemShareModifyException(String msg) {
        super(msg);
    }

    /**
     * Construct a new instance with the specified detail message.
     *
     * @param msg   Detail message.
     * @param cause Nested exception.
     */
    public RosterItemShareModifyException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

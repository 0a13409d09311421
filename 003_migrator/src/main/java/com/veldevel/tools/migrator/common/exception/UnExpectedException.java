package com.veldevel.tools.migrator.common.exception;

/**
 * Unchecked error for states the code does not expect, e.g. a failed job setup.
 */
public class UnExpectedException extends RuntimeException {

    public UnExpectedException() {
        super();
    }

    public UnExpectedException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so its stack trace prints along with this one.
     */
    public UnExpectedException(String message, Throwable cause) {
        super(message, cause);
    }
}

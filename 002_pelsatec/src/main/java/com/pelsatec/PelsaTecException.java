package com.pelsatec;

/**
 * Base of the analyzer's own failures. Unchecked, since it is thrown from lambdas and from methods without
 * {@code throws}; its message is shown to the user as it is.
 */
public class PelsaTecException extends RuntimeException {
    private final static long serialVersionUID = 1L;

    public PelsaTecException(String message) {
        super(message);
    }

    public PelsaTecException(String message, Throwable cause) {
        super(message, cause);
    }
}

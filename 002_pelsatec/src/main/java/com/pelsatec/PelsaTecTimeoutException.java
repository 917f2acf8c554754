package com.pelsatec;

/**
 * The analysis of one file took longer than the configured timeout.
 */
public class PelsaTecTimeoutException extends PelsaTecException {
    private final static long serialVersionUID = 1L;

    public PelsaTecTimeoutException(String message) {
        super(message);
    }
}

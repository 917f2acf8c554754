package com.pelsatec;

/**
 * The analyzer reported a failure of its own; the message is shown as it is.
 */
public class PelsaTecAnalyzerFailedException extends PelsaTecException {
    private final static long serialVersionUID = 1L;

    public PelsaTecAnalyzerFailedException(String message) {
        super(message);
    }
}

package com.pelsatec;

/**
 * The analyzer core process could not be started or ended abnormally.
 */
public class PelsaTecCoreStartupException extends PelsaTecException {
    private final static long serialVersionUID = 1L;

    public PelsaTecCoreStartupException(String message) {
        super(message);
    }
}

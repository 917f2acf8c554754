package com.pelsatec;

/**
 * Building the model of a module failed; the cause tells why.
 */
public class PelsaTecBuildException extends PelsaTecException {
    private final static long serialVersionUID = 1L;

    public PelsaTecBuildException(String message, Throwable cause) {
        super(message, cause);
    }
}

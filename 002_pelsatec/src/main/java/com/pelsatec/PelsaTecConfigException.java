package com.pelsatec;

/**
 * Wrong options or configuration: the command line ends with a usage error.
 */
public class PelsaTecConfigException extends PelsaTecException {
    private final static long serialVersionUID = 1L;

    public PelsaTecConfigException(String message) {
        super(message);
    }
}

package com.pelsatec;

/**
 * Asks for the usage text instead of a run.
 */
public class PelsaTecHelpException extends PelsaTecException {
    private final static long serialVersionUID = 1L;

    public PelsaTecHelpException() {
        super("Help requested");
    }
}

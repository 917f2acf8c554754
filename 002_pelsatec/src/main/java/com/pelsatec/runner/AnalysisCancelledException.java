package com.pelsatec.runner;

import com.pelsatec.PelsaTecException;

/**
 * The user cancelled the analysis; it is handled, not reported.
 */
public class AnalysisCancelledException extends PelsaTecException {
    private final static long serialVersionUID = 1L;

    public AnalysisCancelledException() {
        super("Analysis cancelled");
    }
}

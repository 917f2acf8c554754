/*
 * Unchecked exception for failures while building a signature; every constructor passes its
 * arguments straight to RuntimeException.
 */
package com.pelsatec.callgraph.exception;

public class SignatureBuildException extends RuntimeException {
    public SignatureBuildException() {
    }

    public SignatureBuildException(String message) {
        super(message);
    }

    public SignatureBuildException(String message, Throwable cause) {
        super(message, cause);
    }

    public SignatureBuildException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets a thrower turn off suppressed-exception recording and stack-trace capture, as
     * RuntimeException's matching constructor allows.
     */
    public SignatureBuildException(String message,
                                   Throwable cause,
                                   boolean enableSuppression,
                                   boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

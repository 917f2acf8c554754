package com.pelsatec;

/**
 * No licence credentials were given: the run is treated as a trial.
 */
public class PelsaTecEmptyLicenseException extends PelsaTecLicenseException {
    private final static long serialVersionUID = 1L;

    public PelsaTecEmptyLicenseException(String message) {
        super(message);
    }
}

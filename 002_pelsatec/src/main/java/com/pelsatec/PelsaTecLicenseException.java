package com.pelsatec;

/**
 * The licence is invalid or has expired.
 */
public class PelsaTecLicenseException extends PelsaTecException {
    private final static long serialVersionUID = 1L;

    public PelsaTecLicenseException(String message) {
        super(message);
    }
}

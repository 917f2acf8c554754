/*
 * An exception that keeps the running Java version and the minimal supported one next to its
 * message, so a handler can report both.
 */
package com.pelsatec;

public class PelsaTecUnsupportedJavaException extends PelsaTecException {
    private final static long serialVersionUID = 1L;
    private final JavaVersion minimalSupportedJavaVersion;
    private final JavaVersion currentJavaVersion;

    /**
     * Arguments come as current, then minimal, the reverse of the field order.
     */
    public PelsaTecUnsupportedJavaException(
            String message,
            JavaVersion currentJavaVersion,
            JavaVersion minimalSupportedJavaVersion
    ) {
        super(message);
        this.minimalSupportedJavaVersion = minimalSupportedJavaVersion;
        this.currentJavaVersion = currentJavaVersion;
    }

    public JavaVersion getCurrentJavaVersion() {
        return currentJavaVersion;
    }

    public JavaVersion getMinimalSupportedJavaVersion() {
        return minimalSupportedJavaVersion;
    }
}

package com.pelsatec.annotation.user.exception;

/**
 * A user annotation file holds a value that cannot be mapped.
 */
public class JsonAnnotationsParseException extends RuntimeException {
    public JsonAnnotationsParseException(String message) {
        super(message);
    }
}

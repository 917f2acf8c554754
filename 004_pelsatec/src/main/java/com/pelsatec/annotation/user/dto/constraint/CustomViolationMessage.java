package com.pelsatec.annotation.user.dto.constraint;

/**
 * Validation group of constraints whose message is a format taking the invalid value.
 */
public interface CustomViolationMessage {
}

/*
 * Implemented by configuration objects that can report where in the input they were read from.
 */
package com.pelsatec.annotation.user.dto;

import com.fasterxml.jackson.core.JsonLocation;

import org.jetbrains.annotations.NotNull;

public interface Locatable {
    @NotNull
    JsonLocation jsonLocation();
}

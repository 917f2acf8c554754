/*
 * Base type for entries of the configuration's annotations list. Jackson picks the subclass from
 * the type property: method maps to MethodAnnotationDTO, and a missing or unknown value maps to
 * UnrecognizedAnnotationDTO. The position where each entry starts is injected into it.
 */
package com.pelsatec.annotation.user.dto;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonLocation;

import org.jetbrains.annotations.NotNull;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", defaultImpl = UnrecognizedAnnotationDTO.class)
@JsonSubTypes(@JsonSubTypes.Type(value = MethodAnnotationDTO.class, name = "method"))
public class AnnotationDTO implements Locatable {
    @JacksonInject
    private JsonLocation annotationLocation;

    @Override
    @NotNull
    public JsonLocation jsonLocation() {
        return annotationLocation;
    }
}

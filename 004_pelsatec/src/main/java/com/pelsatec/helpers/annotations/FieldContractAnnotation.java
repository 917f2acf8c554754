package com.pelsatec.helpers.annotations;

import com.pelsatec.annotation.Annotation;
import com.pelsatec.annotation.FlagAnnotation;

import java.util.Objects;

import spoon.reflect.reference.CtFieldReference;

/**
 * Put on an executable: calling it applies the flag to the field, e.g. a method that configures
 * the parser held in a field sanitizes that field.
 */
public class FieldContractAnnotation implements Annotation {
    private final FlagAnnotation annotation;
    private final CtFieldReference<?> field;

    public FieldContractAnnotation(FlagAnnotation annotation, CtFieldReference<?> field) {
        this.annotation = annotation;
        this.field = field;
    }

    public FlagAnnotation getAnnotation() {
        return annotation;
    }

    public CtFieldReference<?> getField() {
        return field;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FieldContractAnnotation other && annotation == other.annotation && field.equals(other.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(annotation, field);
    }

    @Override
    public String toString() {
        return annotation + "(" + field.getSimpleName() + ")";
    }
}

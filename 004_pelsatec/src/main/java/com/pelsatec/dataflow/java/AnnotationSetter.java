/*
 * Declares a single hook that processes the annotations of a non-null executable.
 */
package com.pelsatec.dataflow.java;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtExecutable;

public interface AnnotationSetter {

    void processAnnotations(@NotNull CtExecutable<?> executable);
}

/*
 * Passes each executable to the wrapped AnnotationSetter at most once, remembering the ones
 * already passed. Keys in the remembered set are held weakly, so an executable with no other
 * references can drop out of it.
 */
package com.pelsatec.dataflow.annotation;

import com.google.common.collect.MapMaker;
import com.pelsatec.dataflow.java.AnnotationSetter;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtExecutable;

/**
 * Hands each executable to the delegate once. It is shared by the analyzer threads.
 */
public class OneTimeAnnotationSetter implements AnnotationSetter {
    private final AnnotationSetter delegate;
    /**
     * Guava's weakKeys map compares keys by identity, so two equal but distinct executable objects
     * both reach the delegate.
     */
    private final Set<CtExecutable<?>> processed = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());

    public OneTimeAnnotationSetter(AnnotationSetter delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void processAnnotations(@NotNull CtExecutable<?> executable) {
        // add returns false for an executable seen before. Because the method is synchronized, two
        // threads passing the same executable cannot both reach the delegate.
        if (processed.add(executable)) {
            delegate.processAnnotations(executable);
        }
    }
}

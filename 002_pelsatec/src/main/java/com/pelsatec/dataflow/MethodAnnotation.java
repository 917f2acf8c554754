/*
 * Immutable holder pairing an annotation with the value it yields and, optionally, a context; the
 * fields are package-visible and the getters return them unchanged.
 */
package com.pelsatec.dataflow;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.JavaContext;
import com.pelsatec.core.Value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds an annotation together with its resulting value and an optional context.
 */
public class MethodAnnotation {
  final JavaContext context;
  final Annotation annotation;
  final Value result;

  public MethodAnnotation(JavaContext context, @NotNull Annotation annotation, @NotNull Value result) {
    this.context = context;
    this.annotation = annotation;
    this.result = result;
  }

  @Nullable
  public JavaContext getContext() {
    return context;
  }

  @NotNull
  public Annotation getAnnotation() {
    return annotation;
  }

  @NotNull
  public Value getValue() {
    return result;
  }
}

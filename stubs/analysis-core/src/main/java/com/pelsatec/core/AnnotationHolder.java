package com.pelsatec.core;

/**
 * Stand-in for the analysis-core holder of an annotation inferred from an analysed method.
 */
public class AnnotationHolder {
  private final Annotation annotation = new Annotation();

  public Annotation getAnnotation() {
    return annotation;
  }

  public void delete() {
  }
}

package com.pelsatec.core;

/**
 * Stand-in for the analysis-core database of library method and type annotations. It holds
 * none: no method name has an annotation and no type is found.
 */
public class AnnotationsDatabase {
  public String getAllNameAnnotations(char separator) {
    return "";
  }

  public Annotation getTypeAnnotation(String qualifiedName) {
    return null;
  }
}

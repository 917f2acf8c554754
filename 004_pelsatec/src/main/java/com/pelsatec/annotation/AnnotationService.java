/*
 * Keeps annotations per code element, keyed weakly and by identity, so an entry goes away once its
 * element is unreachable.
 */
package com.pelsatec.annotation;

import com.google.common.collect.MapMaker;

import java.util.Map;

import spoon.reflect.declaration.CtElement;

public class AnnotationService {

  private final Map<CtElement, Annotations> annotationMap = new MapMaker().weakKeys().makeMap();

  public void addAnnotation(CtElement element, Annotation annotation) {
    annotationMap.computeIfAbsent(element, k -> new Annotations()).add(annotation);
  }

  public Annotations getAnnotations(CtElement element) {
    // An unannotated element gets the shared empty instance, which is not stored in the map.
    return annotationMap.getOrDefault(element, Annotations.empty());
  }

}

/*
 * Fluent base for rules that match a Spoon element and, on a match, yield fixed flags plus
 * whatever a callback computes. The self-type A lets every setter return the concrete subclass for
 * chaining. Subclasses decide matching and which builders a chain yields.
 */
package com.pelsatec.annotation.builder;

import com.pelsatec.annotation.Annotation;
import com.pelsatec.annotation.FlagAnnotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import spoon.reflect.declaration.CtElement;

public abstract class AnnotationBuilder<T extends CtElement, A extends AnnotationBuilder<T, A>> {

  private final List<Annotation> flags = new ArrayList<>();
  /**
   * Only the last callback set is kept.
   */
  private Function<T, List<Annotation>> onMatch;

  public static ClassAnnotationBuilder ofClass(String className) {
    return new ClassAnnotationBuilder(className);
  }

  /**
   * Uses the canonical name, so the nested Map.Entry becomes java.util.Map.Entry, not
   * java.util.Map$Entry.
   */
  public static ClassAnnotationBuilder ofClass(Class<?> clazz) {
    String matcher = clazz.getCanonicalName();
    return new ClassAnnotationBuilder(matcher);
  }

  public A onMatch(Function<T, List<Annotation>> onMatch) {
    this.onMatch = onMatch;
    return (A) this;
  }

  public A flags(FlagAnnotation... annotations) {
    flags.addAll(List.of(annotations));
    return (A) this;
  }

  public A flags(Collection<FlagAnnotation> annotations) {
    this.flags.addAll(annotations);
    return (A) this;
  }

  @SuppressWarnings("unchecked")
   public List<Annotation> annotate(CtElement element) {
    boolean matched = matches(element);
    // Unchecked and erased, so it cannot fail here; onMatch only receives it after a match.
    T actualElement = (T) element;
    if (matched) {
      ArrayList<Annotation> result = new ArrayList<>(flags);
      if (onMatch != null) {
        result.addAll(onMatch.apply(actualElement));
      }
      return result;
    }
    // Null means no match, which differs from a match that yields an empty list.
    return null;
  }

  public abstract Collection<? extends AnnotationBuilder<?, ?>> finish();
  protected abstract boolean matches(CtElement element);

}

/*
 * Mutable annotation set for one element. Enum flags are kept in an EnumSet and any other
 * Annotation in a HashSet, and add, remove and contains route by that type.
 */
package com.pelsatec.annotation;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Annotations {

  private final EnumSet<FlagAnnotation> flags = EnumSet.noneOf(FlagAnnotation.class);
  private final Set<Annotation> customAnnotations = new HashSet<>();
  /**
   * One shared instance, handed to every caller that asks for an element with no annotations.
   */
  private static final Annotations EMPTY_ANNOTATIONS = new Annotations();

  public static Annotations empty() {
    return EMPTY_ANNOTATIONS;
  }

  public boolean contains(Annotation annotation) {
    if (annotation == null) {
      return false;
    }
    if (annotation instanceof FlagAnnotation) {
      return flags.contains(annotation);
    } else {
      return customAnnotations.contains(annotation);
    }
  }

  public void remove(@NotNull Annotation annotation) {
    if (annotation instanceof FlagAnnotation) {
      flags.remove(annotation);
    } else {
      customAnnotations.remove(annotation);
    }
  }

  public void add(@NotNull Annotation annotation) {
    if (annotation instanceof FlagAnnotation) {
      flags.add((FlagAnnotation) annotation);
    } else {
      customAnnotations.add(annotation);
    }
  }


  public boolean isPresent() {
    return !isEmpty();
  }

  /**
   * A flag alone, even EMPTY_ANNOTATION, makes this false.
   */
  public boolean isEmpty() {
    return flags.isEmpty() && customAnnotations.isEmpty();
  }

  /**
   * Immutable snapshot of the custom annotations only; flags can be checked only through contains.
   */
  public Set<Annotation> getCustomAnnotations() {
    return Set.copyOf(customAnnotations);
  }

  @Override
  public String toString() {
    return "Annotations{" +
        "flags=" + flags +
        ", customAnnotations=" + customAnnotations +
        '}';
  }
}

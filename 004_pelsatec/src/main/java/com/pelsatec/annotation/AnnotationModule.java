/*
 * Guice wiring that makes the annotation service and processor singletons and declares the
 * processor set that other modules can extend.
 */
package com.pelsatec.annotation;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import spoon.processing.AbstractProcessor;
import spoon.reflect.declaration.CtElement;

public class AnnotationModule extends AbstractModule {
  @Override
  public void configure() {
    bind(AnnotationService.class).in(Singleton.class);
    bind(AnnotationProcessor.class).in(Singleton.class);
    // Declared even with no contributions, so injecting the set still works.
    Multibinder.newSetBinder(binder(), new TypeLiteral<AbstractProcessor<? extends CtElement>>() {});
  }
}

/*
 * Holds the Spoon processors that annotate a code model, both those contributed through Guice at
 * construction and any added later, and runs each of them in turn over a given model.
 */
package com.pelsatec.annotation;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import spoon.processing.AbstractProcessor;
import spoon.processing.Processor;
import spoon.reflect.CtModel;
import spoon.reflect.declaration.CtElement;

public class AnnotationProcessor {

  private final Set<Processor<? extends CtElement>> processors = new HashSet<>();

  @Inject
  public AnnotationProcessor(Set<AbstractProcessor<? extends CtElement>> processors) {
    this.processors.addAll(processors);
  }

  public void annotateModel(CtModel model) {
    // Same lock as addProcessor, so no processor is added in the middle of a run.
    synchronized (processors) {
      // HashSet order is unspecified, so processors should not rely on running before one another.
      processors.forEach(model::processWith);
    }
  }

  public void addProcessor(Processor<? extends CtElement> processor) {
    synchronized (processors) {
      this.processors.add(processor);
    }
  }

}

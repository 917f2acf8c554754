/*
 * Supplies a Spoon processor by passing the injected AnnotationService and builder list to a new
 * ElementAnnotationProcessor on each get call; the module's Singleton scope means only one
 * instance is built.
 */
package com.pelsatec.annotation.declaration;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.builder.AnnotationBuilder;
import com.pelsatec.annotation.processor.ElementAnnotationProcessor;

import java.util.List;

import spoon.processing.AbstractProcessor;
import spoon.reflect.declaration.CtElement;

public class ProcessorProvider implements Provider<AbstractProcessor<? extends CtElement>> {

    private final AnnotationService service;
    /**
     * Filled from the list bound to GlobalAnnotations.
     */
    private final List<AnnotationBuilder<?, ?>> builders;

    @Inject
    public ProcessorProvider(AnnotationService service, List<AnnotationBuilder<?, ?>> builders) {
        this.service = service;
        this.builders = builders;
    }

    @Override
    public AbstractProcessor<? extends CtElement> get() {
        return new ElementAnnotationProcessor(service, builders);
    }
}

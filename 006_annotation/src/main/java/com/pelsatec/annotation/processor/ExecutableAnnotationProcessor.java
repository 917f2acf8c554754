/*
 * A Spoon processor that is called once for each method or constructor declaration in the model.
 * It runs every configured builder on that declaration's reference and attaches each returned
 * annotation to the declaration through the shared AnnotationService.
 */
package com.pelsatec.annotation.processor;

import com.pelsatec.annotation.Annotation;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.builder.AnnotationBuilder;

import java.util.List;

import spoon.processing.AbstractProcessor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtExecutableReference;

public class ExecutableAnnotationProcessor extends AbstractProcessor<CtExecutable<?>> {

    private final AnnotationService service;
    private final List<AnnotationBuilder<CtExecutableReference<?>, ?>> annotationBuilders;

    public ExecutableAnnotationProcessor(AnnotationService service, List<AnnotationBuilder<CtExecutableReference<?>, ?>> annotationBuilders) {
        this.service = service;
        this.annotationBuilders = annotationBuilders;
    }

    @Override
    public void process(CtExecutable<?> element) {
        for(AnnotationBuilder<CtExecutableReference<?>, ?> builder : annotationBuilders) {
            // Builders see only the reference, so they decide from the signature and declaring
            // type and not from the body; results are added in builder-list order.
            List<Annotation> annotation = builder.annotate(element.getReference());
            // A null result means the builder has nothing to say here; an empty list likewise adds
            // nothing.
            if (annotation == null) {
                continue;
            }

            annotation.forEach(ann -> service.addAnnotation(element, ann));
        }
    }
}

/*
 * A Spoon processor that is called once for each method invocation or constructor call in the
 * model. It passes the call node itself to every configured builder, so builders can inspect
 * arguments and target, and records each returned annotation on that call through
 * AnnotationService.
 */
package com.pelsatec.annotation.processor;

import com.pelsatec.annotation.Annotation;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.builder.AnnotationBuilder;

import java.util.List;

import spoon.processing.AbstractProcessor;
import spoon.reflect.code.CtAbstractInvocation;

public class InvocationAnnotationProcessor extends AbstractProcessor<CtAbstractInvocation<?>> {

    private final AnnotationService service;
    private final List<AnnotationBuilder<CtAbstractInvocation<?>, ?>> annotationBuilders;

    public InvocationAnnotationProcessor(AnnotationService service, List<AnnotationBuilder<CtAbstractInvocation<?>, ?>> annotationBuilders) {
        this.service = service;
        this.annotationBuilders = annotationBuilders;
    }

    @Override
    public void process(CtAbstractInvocation element) {
        for(AnnotationBuilder<CtAbstractInvocation<?>, ?> builder : annotationBuilders) {
            // Builders run in list order, and each one's annotations are added before the next
            // builder runs.
            List<Annotation> annotation = builder.annotate(element);
            // A null result is skipped so a builder can decline a call without allocating a list.
            if (annotation == null) {
                continue;
            }

            annotation.forEach(ann -> service.addAnnotation(element, ann));
        }
    }
}

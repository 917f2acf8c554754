/*
 * Spoon processor that attaches annotations to method declarations and calls. It handles each
 * visited element whose class is a CtAbstractInvocation or CtExecutable. The element is first
 * reduced to its executable reference. Each configured builder is then asked, in list order, to
 * annotate that reference. Every annotation returned is recorded against the original element
 * through the annotation service, so one element may collect annotations from several builders.
 */
package com.pelsatec.annotation.processor;

import com.pelsatec.annotation.Annotation;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.builder.AnnotationBuilder;

import java.util.List;
import java.util.Set;

import spoon.processing.AbstractProcessor;
import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;

public class ElementAnnotationProcessor extends AbstractProcessor<CtElement> {
    private final AnnotationService service;
    private final List<AnnotationBuilder<?, ?>> annotationBuilders;
    private final Set<Class<? extends CtElement>> scannedTypes = Set.of(CtAbstractInvocation.class, CtExecutable.class);

    public ElementAnnotationProcessor(AnnotationService service, List<AnnotationBuilder<?, ?>> annotationBuilders) {
        this.service = service;
        this.annotationBuilders = annotationBuilders;
    }

    @Override
    public void process(CtElement element) {
        // Elements of any other kind are ignored. isAssignableFrom also accepts subtypes of the
        // two listed interfaces.
        if (scannedTypes.stream().noneMatch(clazz -> clazz.isAssignableFrom(element.getClass()))) {
            return;
        }

        CtElement finalElement = transform(element);

        for (AnnotationBuilder<?, ?> builder : annotationBuilders) {
            List<Annotation> annotation = builder.annotate(finalElement);

            // A builder that returns null contributes nothing for this element.
            if (annotation == null) {
                continue;
            }

            // Annotations are stored on the original element, not on the reference that the
            // builder inspected.
            annotation.forEach(ann -> service.addAnnotation(element, ann));
        }
    }

    /**
     * Declarations and invocations both reduce to an executable reference, so builders match on a
     * single representation of either.
     */
    private CtElement transform(CtElement element) {
        if (element instanceof CtExecutable) {
            return ((CtExecutable<?>) element).getReference();
        }
        if (element instanceof CtAbstractInvocation) {
            return ((CtAbstractInvocation<?>) element).getExecutable();
        }
        return element;
    }
}

/*
 * Guice configuration that binds the shared list of annotation builders and adds the element
 * annotation processor to a set of Spoon processors.
 */
package com.pelsatec.annotation.declaration;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.pelsatec.annotation.AnnotationModule;
import com.pelsatec.annotation.builder.AnnotationBuilder;
import com.pelsatec.annotation.declaration.global.GlobalAnnotations;

import java.util.List;

import spoon.processing.AbstractProcessor;
import spoon.reflect.declaration.CtElement;

public class JavaAnnotationModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new AnnotationModule());

        // Singleton scope means GlobalAnnotations builds the builder list once, and every
        // injection of this list type receives that same list.
        bind(new TypeLiteral<List<AnnotationBuilder<?, ?>>>() {})
            .toProvider(GlobalAnnotations.class)
            .in(Singleton.class);

        // A set binder lets other modules add their own processors to the same set without
        // replacing this one.
        Multibinder<AbstractProcessor<? extends CtElement>> multibinder = Multibinder
            .newSetBinder(binder(), new TypeLiteral<AbstractProcessor<? extends CtElement>>() {});
        multibinder.addBinding().toProvider(ProcessorProvider.class).in(Singleton.class);
    }
}

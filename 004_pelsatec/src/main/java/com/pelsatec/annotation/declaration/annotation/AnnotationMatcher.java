/*
 * Runtime-visible field marker; a non-empty value sets the field's matcher group, otherwise the
 * class-level group applies.
 */
package com.pelsatec.annotation.declaration.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AnnotationMatcher {

    String value() default "";

}

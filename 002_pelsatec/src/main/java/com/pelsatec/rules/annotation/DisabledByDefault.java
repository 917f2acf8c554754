/*
 * Marker annotation for types, kept at run time so it can be read reflectively.
 */
package com.pelsatec.rules.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DisabledByDefault {
}

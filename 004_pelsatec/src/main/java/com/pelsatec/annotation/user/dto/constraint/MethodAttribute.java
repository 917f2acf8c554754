/*
 * A Bean Validation constraint for strings that must name a method attribute.
 * MethodAttributeValidator does the check, and message is reported when it fails.
 */
package com.pelsatec.annotation.user.dto.constraint;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.ElementType.TYPE_USE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/**
 * The string must be the name of an annotation flag, such as "sql_injection_sink".
 */
@Constraint(validatedBy = MethodAttributeValidator.class)
@Target({TYPE_USE, FIELD, PARAMETER})
@Retention(RUNTIME)
public @interface MethodAttribute {
    // Fixed text that does not include the rejected value.
    String message() default "Unknown method attribute";

    // Empty by default, so under Bean Validation the check runs in the Default group unless a use
    // names others.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}

/*
 * Runs Bean Validation over a loaded configuration and returns every violation found, leaving any
 * reporting to the caller.
 */
package com.pelsatec.annotation.user;

import com.google.inject.Inject;
import com.pelsatec.annotation.user.dto.UserAnnotationConfiguration;
import com.pelsatec.annotation.user.dto.constraint.CustomViolationMessage;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;
import jakarta.validation.groups.Default;

import java.util.Set;

public class UserConfigurationValidator {
    private final Validator validator;

    @Inject
    public UserConfigurationValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * CustomViolationMessage must be listed alongside Default, because the language pattern check
     * belongs only to that group and would otherwise not run. An empty set means the configuration
     * passed.
     */
    public Set<ConstraintViolation<UserAnnotationConfiguration>> validate(UserAnnotationConfiguration configuration) {
        return validator.validate(
                configuration,
                Default.class,
                CustomViolationMessage.class
        );
    }
}

/*
 * Checks MethodAttribute strings by asking JsonAttributeMapper whether the value is known.
 */
package com.pelsatec.annotation.user.dto.constraint;

import com.pelsatec.annotation.user.attribute.JsonAttributeMapper;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class MethodAttributeValidator implements ConstraintValidator<MethodAttribute, String> {
    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Null is rejected here, so a missing value fails without a separate NotNull.
        return value != null && JsonAttributeMapper.isMethodAttribute(value);
    }
}

/*
 * Reports, by name, a parameter handed over by V6021 as overwritten before use; it makes no checks
 * of its own and sets no level.
 */
package com.pelsatec.rules;

import com.pelsatec.rules.annotation.SecondaryRule;

import spoon.reflect.declaration.CtParameter;

@SecondaryRule
public class V6023 extends PelsaTecRule {

    private final Pattern rule = new PatternBuilder()
            .setMessage("Parameter is always rewritten in method body before being used.")
            .setExtendedMessage("Parameter '%s' is always rewritten in method body before being used.")
            .build();

    public void apply(CtParameter<?> parameter) {
        rule.add(parameter, parameter.getSimpleName());
    }

}

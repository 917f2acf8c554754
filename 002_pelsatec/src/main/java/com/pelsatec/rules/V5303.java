/*
 * Holds the warning for an object that is created but never used, which may mean a missing throw;
 * the caller decides which constructor calls qualify and passes each one to apply.
 */
package com.pelsatec.rules;

import com.pelsatec.rules.annotation.DuplicateRule;
import com.pelsatec.rules.annotation.SecondaryRule;

import spoon.reflect.code.CtConstructorCall;

/**
 * Note: Duplicate rule for @see PVS-Studio_V6006
 */
@SecondaryRule
@DuplicateRule(primary = V6006.class)
public class V5303 extends PelsaTecRule {

    private final Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("The object was created but it is not being used. The 'throw' keyword could be missing.")
            .setExtendedMessage("The object was created but it is not being used. The 'throw' keyword could be missing: '%s'.")
            .setCwe(390)
            .setSastId("OWASP-11.1.8")
            .build();

    public void apply(CtConstructorCall<?> constructor) {
        // The call is passed twice: once as the element the warning is placed on and once as the
        // message argument.
        rule.add(constructor, constructor);
    }

}

/*
 * Holds the warning for a caught exception object that was swallowed; the caller finds such catch
 * blocks and calls apply with the catch variable.
 */
package com.pelsatec.rules;

import com.pelsatec.rules.annotation.DuplicateRule;
import com.pelsatec.rules.annotation.SecondaryRule;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtCatchVariable;

/**
 * Note: Duplicate rule for @see PVS-Studio_V6118
 */
@SecondaryRule
@DuplicateRule(primary = V6118.class)
public class V5306 extends PelsaTecRule {

    private final Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("The original exception object '%s' was swallowed. Cause of original exception could be lost.")
            .setCwe(390)
            .setSastId("OWASP-11.1.8")
            .setLevel(WarningLevel.LEVEL_3)
            .build();

    public void apply(CtCatchVariable<?> catchVariable, String name) {
        // The name is passed to add as the message argument, for the '%s' slot in the message.
        rule.add(catchVariable, name);
    }
}

/*
 * Holds three warning patterns for a potentially predictable seed passed to a pseudo-random number
 * generator. There is a general one at level 3, a second with the same message at level 1 used
 * through applyTime, and a constant-seed one with its own CWE and a '%s' slot. The caller picks
 * the method that fits the case it found. Each method returns the created Warning so the caller
 * can keep working with it.
 */
package com.pelsatec.rules;

import com.pelsatec.rules.annotation.DuplicateRule;
import com.pelsatec.rules.annotation.SecondaryRule;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtAbstractInvocation;

/**
 * Note: Duplicate rule for @see PVS-Studio_V6109
 */
@SecondaryRule
@DuplicateRule(primary = V6109.class)
public class V5307 extends PelsaTecRule {

    private final Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("Potentially predictable seed is used in pseudo-random number generator.")
            .setCwe(337)
            .setSastId("OWASP-6.3.1")
            .setSecId("SEC-SECURITY")
            .setLevel(WarningLevel.LEVEL_3)
            .build();

    private final Pattern ruleTime = new PelsaTecRule.PatternBuilder()
            .setMessage("Potentially predictable seed is used in pseudo-random number generator.")
            .setCwe(337)
            .setSastId("OWASP-6.3.1")
            .setSecId("SEC-SECURITY")
            .setLevel(WarningLevel.LEVEL_1)
            .build();

    private final Pattern ruleConst = new PelsaTecRule.PatternBuilder()
            .setMessage("Constant seed '%s' is used in a pseudo-random number generator.")
            .setCwe(336)
            .setSastId("OWASP-6.3.1")
            .setSecId("SEC-SECURITY")
            .setLevel(WarningLevel.LEVEL_1)
            .build();

    public Warning apply(CtAbstractInvocation<?> inv, Object... array) {
        // getWarning takes the Warning out of the adapter that add returns.
        return rule.add(inv, array).getWarning();
    }

    public Warning applyTime(CtAbstractInvocation<?> inv, Object... array) {
        return ruleTime.add(inv, array).getWarning();
    }

    public Warning applyConst(CtAbstractInvocation<?> inv, Object... array) {
        // The trailing arguments go to Pattern.add along with the element, so for this pattern
        // they supply what the '%s' slot in the constant-seed message shows.
        return ruleConst.add(inv, array).getWarning();
    }
}

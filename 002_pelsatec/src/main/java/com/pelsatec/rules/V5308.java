/*
 * Holds two overflow warnings for an arithmetic expression that is evaluated before it is cast.
 * One is precise, at level 1, saying an overflow will occur; the other is general, at level 2,
 * saying an overflow is possible. The caller decides which applies, and both share CWE 190 and the
 * same SAST and SEC ids.
 */
package com.pelsatec.rules;

import com.pelsatec.rules.annotation.DuplicateRule;
import com.pelsatec.rules.annotation.SecondaryRule;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtBinaryOperator;

/**
 * Note: Duplicate rule for @see PVS-Studio_V6117
 */
@SecondaryRule
@DuplicateRule(primary = V6117.class)
public class V5308 extends PelsaTecRule {

    private final Pattern preciseRule = new PelsaTecRule.PatternBuilder()
            .setMessage("An overflow will occur. The expression will be evaluated before casting. Consider casting one of the operands instead.")
            .setLevel(WarningLevel.LEVEL_1)
            .setCwe(190)
            .setSastId("OWASP-5.4.3, CERT-NUM00-J")
            .setSecId("SEC-OVERFLOW-OR-INT-UINT")
            .build();

    private final Pattern generalRule = new PelsaTecRule.PatternBuilder()
            .setMessage("Possible overflow. The expression will be evaluated before casting. Consider casting one of the operands instead.")
            .setLevel(WarningLevel.LEVEL_2)
            .setCwe(190)
            .setSastId("OWASP-5.4.3, CERT-NUM00-J")
            .setSecId("SEC-OVERFLOW-OR-INT-UINT")
            .build();

    public void applyGeneral(CtBinaryOperator<?> operator) {
        // The operator is passed twice, as the reported element and as the message argument.
        generalRule.add(operator, operator);
    }

    public void applyPrecise(CtBinaryOperator<?> operator) {
        preciseRule.add(operator, operator);
    }
}

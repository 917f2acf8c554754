/*
 * Reports an assignment when two of its sub-expressions, as collected by
 * RulesUtils.getAssignmentSubExpressions, are equal under RulesUtils.equals; the warning sits on
 * the assignment and names the repeated expression.
 */
package com.pelsatec.rules;

import java.util.List;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtExpression;

public class V6005 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
        .setMessage("The variable is assigned to itself.")
        .setExtendedMessage("The variable '%s' is assigned to itself.")
        .setSastId("CERT-MSC56-J")
        .build();

    @Override
    public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignment) {
        List<CtExpression<?>> expressions = RulesUtils.getAssignmentSubExpressions(assignment);
        for (int i = 0; i < expressions.size(); i++) {
            final CtExpression<?> l = expressions.get(i);
            // Starting j at i + 1 compares each unordered pair exactly once, and each matching
            // pair adds its own warning.
            for (int j = i + 1; j < expressions.size(); j++) {
                CtExpression<?> r = expressions.get(j);
                if (RulesUtils.equals(l, r)) {
                    rule.add(assignment, l);
                }
            }
        }
    }
}

/*
 * Reports a switch whose selector the data-flow evaluates to one known integral value, or to a
 * reference whose string content has a single possible value.
 */
package com.pelsatec.rules;

import com.pelsatec.core.PointerVirtualValue;
import com.pelsatec.core.Value;

import spoon.reflect.code.CtSwitch;

/**
 * Warning
 * Constant expression in switch statement.
 * <p>
 * CWE-691: Insufficient Control Flow Management.
 */
public class V6018 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("Constant expression in switch statement.").setCwe(691).setSastId("CERT-MSC57-J").build();

    public <T> void visitCtSwitch(CtSwitch<T> switchStatement) {
        Value value = getValue(switchStatement.getSelector());

        // A known numeric value, such as a selector that is always 3.
        if (value.toLong().isPresent()) {
            rule.add(switchStatement);
            return;
        }

        PointerVirtualValue pointer = value.toPointer();
        // Covers string selectors, such as a String variable that always holds the same text.
        if (pointer != null && pointer.string().singletonValue().isPresent()) {
            rule.add(switchStatement);
        }
    }

}

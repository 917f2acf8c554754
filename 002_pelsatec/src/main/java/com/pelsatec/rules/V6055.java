/*
 * Warns when an assert condition contains a call classified as modifying its object, since Java
 * can disable assertions at run time and the change then would not happen. Each such call gives
 * its own warning on the assert statement, at level 3 inside test sources and level 1 elsewhere.
 */
package com.pelsatec.rules;

import com.pelsatec.core.FunctionClassification;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;

import spoon.reflect.code.CtAssert;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6055 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("Expression '%s' inside assert statement can change object's state.")
            .setSastId("CERT-EXP06-J")
            .build();

    public <T> void visitCtAssert(CtAssert<T> ctAssert) {
        CtExpression<?> expr = ctAssert.getAssertExpression();
        if (expr == null) {
            return;
        }
        // Collects every invocation nested anywhere in the condition, including calls used as
        // arguments.
        List<CtInvocation<?>> invocations = expr.getElements(new TypeFilter<>(CtInvocation.class));
        for (CtInvocation<?> inv : invocations) {
            if (getMethodAnnotation(inv).is(FunctionClassification.ModifiesObject)) {
                rule.add(ctAssert, inv.getExecutable().getSimpleName())
                        .setLevel(isInsideTestSources(ctAssert)? WarningLevel.LEVEL_3 : WarningLevel.LEVEL_1);
            }
        }
    }
}

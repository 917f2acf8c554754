/*
 * Reports each continue inside a do-while whose condition is the literal false, since continue
 * jumps to that false condition and so leaves the loop.
 */
package com.pelsatec.rules;

import java.util.List;

import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLoop;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6024 extends PelsaTecRule {
    private final Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("The 'continue' operator will terminate 'do { ... } while (false)' loop because the condition is always false.")
            .setCwe(670)
            .build();

    @Override
    public void visitCtDo(CtDo doLoop) {
        CtExpression<Boolean> expression = doLoop.getLoopingExpression();
        if (RulesUtils.isFalseLiteral(expression)) {
            List<CtContinue> allContinue = doLoop.getBody().getElements(new TypeFilter<>(CtContinue.class));
            for (CtContinue ctContinue : allContinue) {
                CtLoop loop = ctContinue.getParent(new TypeFilter<>(CtLoop.class));
                // A continue whose nearest enclosing loop is a nested loop belongs to that loop
                // and is skipped.
                if (loop != doLoop) continue;
                // The warning also points at the false condition as a second position.
                rule.add(ctContinue)
                        .addSourcePosition(expression, getModule());
            }
        }
    }
}

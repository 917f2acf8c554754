/*
 * Runs the given scanner over a condition element and then, for expressions only, hands it to
 * dataFlow: a boolean condition first has its variables marked as dereferenced, and
 * visitCondition's result is returned. Non-expression elements yield Value.EMPTY after the scan.
 */
package com.pelsatec.visitors;

import com.pelsatec.core.AstVisitor;
import com.pelsatec.core.Value;
import com.pelsatec.dataflow.DataFlow;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtCodeElement;
import spoon.reflect.code.CtExpression;
import spoon.reflect.visitor.CtScanner;

public class ConditionVisitor extends AstVisitor {
    private final CtScanner visitor;
    private final CtCodeElement element;
    private final DataFlow dataFlow;
    private final boolean isBoolean;

    public ConditionVisitor(CtScanner visitor, CtCodeElement visitable, DataFlow dataFlow, boolean isBooleanCondition){
        this.visitor = visitor;
        this.element = visitable;
        this.dataFlow = dataFlow;
        this.isBoolean = isBooleanCondition;
    }

    @Override
    public @NotNull Value visit(){
        // The scan runs before visitCondition, so data flow evaluates the condition after its
        // subexpressions have been visited.
        visitor.scan(element);
        if (element instanceof CtExpression){
            // if we are in the boolean condition we assume that all variables used inside should dereferenced
            if (isBoolean) {
                dataFlow.visitDereference((CtExpression) element);
            }
            return dataFlow.visitCondition((CtExpression) element, isBoolean);
        }
        return Value.EMPTY;
    }
}

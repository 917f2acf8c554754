/*
 * Abstract view of the current data flow traversal state that TaintRuleStrategy.isSanitized
 * consults; the current variable may be null.
 */
package com.pelsatec.dataflow.taint.stategy;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.reference.CtVariableReference;

public abstract class Context {

    public abstract boolean isStartOfVariableTraverse();

    public abstract boolean isAccessedBranchCondition();

    @Nullable
    public abstract CtVariableReference<?> getCurrentVariable();

}

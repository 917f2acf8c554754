/*
 * A branch condition that compares two variables, each given by its def-use chain, with a binary
 * operator. The chains and operator serve only to name the comparison in the exception thrown by
 * toInterval.
 */
package com.pelsatec.dataflow.contradiction;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;

/**
 * A comparison of two variables. It holds no constant, so it never contradicts another condition.
 */
public class VariableCondition implements BranchCondition {
    private final DefUseChain left;
    private final DefUseChain right;
    private final BinaryOperatorKind operator;

    public VariableCondition(@NotNull DefUseChain left, @NotNull DefUseChain right, @NotNull BinaryOperatorKind operator) {
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    @Override
    public boolean areConditionsContradictory(@Nullable BranchCondition condition) {
        // False for every argument, null included, so a variable-to-variable comparison never
        // rules out a branch.
        return false;
    }

    @NotNull
    @Override
    public Interval toInterval() {
        // No constant bounds the variable, so callers must not ask for an interval. The message
        // names both owner variables and the operator.
        throw new UnsupportedOperationException("No interval for " + left.getOwnerVariable() + " " + operator + " " + right.getOwnerVariable());
    }
}

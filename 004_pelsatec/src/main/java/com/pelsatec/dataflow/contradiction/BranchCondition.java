package com.pelsatec.dataflow.contradiction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One comparison atom of an if condition.
 */
public interface BranchCondition {
    boolean areConditionsContradictory(@Nullable BranchCondition condition);

    /**
     * The values of the compared variable for which the condition holds.
     */
    @NotNull
    Interval toInterval();
}

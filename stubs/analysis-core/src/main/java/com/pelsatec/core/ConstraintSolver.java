package com.pelsatec.core;

/**
 * Stand-in for the analysis-core contract checker; with no facts no contract is broken.
 */
public class ConstraintSolver {
  public ConstraintSolver(JavaDataFlow dataFlow) {
  }

  public Result notNull(Value value, long expressionIndex) {
    return Result.Ok;
  }
}

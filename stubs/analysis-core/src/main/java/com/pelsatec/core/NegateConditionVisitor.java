package com.pelsatec.core;

/**
 * Stand-in for the analysis-core scope in which conditions count negated; it holds no state.
 */
public class NegateConditionVisitor implements AutoCloseable {
  public NegateConditionVisitor(JavaDataFlow dataFlow) {
  }

  @Override
  public void close() {
  }
}

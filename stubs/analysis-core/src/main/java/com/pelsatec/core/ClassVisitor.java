package com.pelsatec.core;

/**
 * Stand-in for the analysis-core scope of a class being analysed; it holds no state.
 */
public class ClassVisitor implements AutoCloseable {
  public ClassVisitor(JavaDataFlow dataFlow) {
  }

  @Override
  public void close() {
  }
}

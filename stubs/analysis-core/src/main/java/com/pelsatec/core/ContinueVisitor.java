package com.pelsatec.core;

/**
 * Stand-in for the analysis-core scope of a loop that continue statements jump to; its container
 * gathers no values.
 */
public class ContinueVisitor implements AutoCloseable {
  private final ValuesContainer container = new ValuesContainer(0, false);

  public ContinueVisitor(JavaDataFlow dataFlow) {
  }

  public ValuesContainer getContainer() {
    return container;
  }

  @Override
  public void close() {
  }
}

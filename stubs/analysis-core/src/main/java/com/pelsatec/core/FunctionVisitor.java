package com.pelsatec.core;

/**
 * Stand-in for the analysis-core scope of a method being analysed. While one is open the engine
 * is not in the global namespace. With no facts there is no summary to save.
 */
public class FunctionVisitor implements AutoCloseable {
  private final JavaDataFlow dataFlow;

  public FunctionVisitor(JavaDataFlow dataFlow) {
    this.dataFlow = dataFlow;
    dataFlow.openFunctions++;
  }

  /**
   * 0 is nothing saved.
   */
  public long saveInterproceduralInformation() {
    return 0;
  }

  @Override
  public void close() {
    dataFlow.openFunctions--;
  }
}

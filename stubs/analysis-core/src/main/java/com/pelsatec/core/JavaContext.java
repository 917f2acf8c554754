package com.pelsatec.core;

/**
 * Stand-in for the analysis-core context of a Java call: it takes the receiver (slot 0), the
 * arguments and the return type, which the engine, knowing no facts, does not use.
 */
public class JavaContext extends Context {
  public JavaContext(JavaDataFlow dataFlow) {
  }

  public void setArgumentsNumber(int number) {
  }

  public void setArgument(int i, String type, Value value, long expressionIndex, long interproceduralIndex) {
  }

  public void setReturnType(String type) {
  }

  public void setReturnType(Type type) {
  }

  public void noThisArgument() {
  }

  public void delete() {
  }
}

package com.pelsatec.core;

/**
 * Stand-in for the symbolic part of an analysis-core value (Value.getSymbolicValue()): no value
 * stands for a variable.
 */
public class SymbolicValue {
  public Variable getSymbolicVariable(JavaDataFlow dataFlow) {
    return null;
  }
}

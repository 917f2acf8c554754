package com.pelsatec.core;

/**
 * Stand-in for the analysis-core library's state of a variable: an opaque native handle.
 */
public class VariableState {
  private final long swigCPtr;

  protected VariableState(long cPtr) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(VariableState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

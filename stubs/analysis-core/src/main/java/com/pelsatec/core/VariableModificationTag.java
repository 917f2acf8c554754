package com.pelsatec.core;

/**
 * Stand-in for the analysis-core library's tag of a variable's state: an opaque native handle.
 */
public class VariableModificationTag {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VariableModificationTag(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VariableModificationTag obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

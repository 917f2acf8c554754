package com.pelsatec.core;

/**
 * Stand-in for the analysis-core library's integer interval (a type's range of values): an
 * opaque native handle.
 */
public class IntegerInterval {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IntegerInterval(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IntegerInterval obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

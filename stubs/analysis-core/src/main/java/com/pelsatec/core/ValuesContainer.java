package com.pelsatec.core;

/**
 * Stand-in for the analysis-core library's container of the values gathered at a jump target: an opaque native handle.
 */
public class ValuesContainer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ValuesContainer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ValuesContainer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

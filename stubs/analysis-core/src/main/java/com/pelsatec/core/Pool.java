package com.pelsatec.core;

/**
 * Stand-in for the analysis-core library's memory pool of variable states: an opaque native handle.
 */
public class Pool {
  private final long swigCPtr;

  protected Pool(long cPtr) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(Pool obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

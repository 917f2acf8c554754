package com.pelsatec.core;

/**
 * Stand-in for the analysis-core optional integer value: a handle to a native range that the
 * wrapper may own. Handle 0 is no value.
 */
public class VirtualValueOpt {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VirtualValueOpt(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        free(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  private static native void free(long cPtr);
}

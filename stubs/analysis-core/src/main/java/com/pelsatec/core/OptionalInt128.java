package com.pelsatec.core;

import java.util.NoSuchElementException;

/**
 * Stand-in for the analysis-core library's optional 128-bit integer: a handle to a native record that the
 * wrapper may own. Handle 0 is an absent value.
 */
public class OptionalInt128 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OptionalInt128(long cPtr, boolean cMemoryOwn) {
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

  public boolean isPresent() {
    return swigCPtr != 0 && present(swigCPtr);
  }

  public Int128 get() {
    if (!isPresent()) {
      throw new NoSuchElementException("No value present");
    }
    return new Int128(value(swigCPtr), true);
  }

  private static native boolean present(long cPtr);

  private static native long value(long cPtr);

  private static native void free(long cPtr);
}

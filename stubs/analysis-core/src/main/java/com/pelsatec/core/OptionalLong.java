package com.pelsatec.core;

import java.util.NoSuchElementException;

/**
 * Stand-in for the analysis-core library's optional long: a handle to a native record that the
 * wrapper may own. Handle 0 is an absent value.
 */
public class OptionalLong {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OptionalLong(long cPtr, boolean cMemoryOwn) {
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

  public Long get() {
    if (!isPresent()) {
      throw new NoSuchElementException("No value present");
    }
    return value(swigCPtr);
  }

  public long orElse(long other) {
    return isPresent() ? value(swigCPtr) : other;
  }

  private static native boolean present(long cPtr);

  private static native long value(long cPtr);

  private static native void free(long cPtr);
}

/*
 * Java handle to a native 128-bit integer, reached through CoreJNI by a raw address. The native
 * object is freed only when this handle owns it, either by an explicit delete or when finalize
 * runs.
 */
package com.pelsatec.core;

public class Int128 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Int128(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Int128 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Zeroing the address makes repeat calls, including a later finalize, do nothing, and
   * synchronized stops two threads from freeing the object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CoreJNI.delete_Int128(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String toString() {
    return CoreJNI.Int128_toString(swigCPtr, this);
  }

  public boolean equals(long other) {
    return CoreJNI.Int128_equals(swigCPtr, this, other);
  }

  /**
   * The returned OptionalLong takes ownership of the native result.
   */
  public OptionalLong toLong() {
    return new OptionalLong(CoreJNI.Int128_toLong(swigCPtr, this), true);
  }

  public OptionalInt toInt() {
    return new OptionalInt(CoreJNI.Int128_toInt(swigCPtr, this), true);
  }

  public Int128() {
    this(CoreJNI.new_Int128(), true);
  }

}

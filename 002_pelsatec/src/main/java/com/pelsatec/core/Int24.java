/*
 * Handle for a native Int24 that keeps its own address while passing the upcast address to
 * Int24Base. The static valuesRange returns an owned IntegerInterval.
 */
package com.pelsatec.core;

public class Int24 extends Int24Base {
  private transient long swigCPtr;

  protected Int24(long cPtr, boolean cMemoryOwn) {
    super(CoreJNI.Int24_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Int24 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the Int24 first using the inherited ownership flag and clears that flag, then lets the
   * base class run its own delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CoreJNI.delete_Int24(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static IntegerInterval valuesRange() {
    return new IntegerInterval(CoreJNI.Int24_valuesRange(), true);
  }

  public Int24() {
    this(CoreJNI.new_Int24(), true);
  }

}

/*
 * Wraps a native UInt24 that extends Int24Base. The constructor hands the upcast base address and
 * ownership to the superclass and keeps its own address for the delete call.
 */
package com.pelsatec.core;

public class UInt24 extends Int24Base {
  private transient long swigCPtr;

  protected UInt24(long cPtr, boolean cMemoryOwn) {
    super(CoreJNI.UInt24_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UInt24 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the inherited flag here means super.delete runs with ownership already false.
        swigCMemOwn = false;
        CoreJNI.delete_UInt24(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static IntegerInterval valuesRange() {
    return new IntegerInterval(CoreJNI.UInt24_valuesRange(), true);
  }

  public UInt24() {
    this(CoreJNI.new_UInt24(), true);
  }

}

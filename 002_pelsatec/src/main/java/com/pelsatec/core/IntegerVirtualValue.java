/*
 * Java view of a native integer value, possibly an interval, whose queries and conversions all run
 * in CoreJNI on a stored address. The wrapper has no delete or finalize, so it never frees what it
 * points to. Results wrapped with ownership true (Int128, OptionalInt128, OptionalChar,
 * OptionalLong, VirtualValueOpt) take charge of their native memory, while IntegerVirtualValue and
 * PointerVirtualValue results are further non-owning views. Two wrappers count as the same value
 * when their addresses match.
 */
package com.pelsatec.core;

public class IntegerVirtualValue {
  private final long swigCPtr;

  protected IntegerVirtualValue(long cPtr) {
    swigCPtr = cPtr;
  }

  /**
   * Null maps to address 0, which is what the native side receives for a missing argument.
   */
  public static long getCPtr(IntegerVirtualValue p) {
    return (p == null) ? 0 : p.swigCPtr;
  }

  @Override
  public boolean equals(Object o) {
    // Identity is the native address, so two wrappers built from the same pointer are equal even
    // though they are different Java objects.
    return o instanceof IntegerVirtualValue && ((IntegerVirtualValue) o).swigCPtr == this.swigCPtr;
  }

  @Override
  public int hashCode() {
    // Keeps the low 32 bits of the address, so 0x100000010 hashes to 16; equal addresses give
    // equal hashes, which matches equals.
    return (int) swigCPtr;
  }

  public boolean isSizeOfSimplePointer() {
    return CoreJNI.IntegerVirtualValue_isSizeOfSimplePointer(swigCPtr);
  }

  public boolean isSizeONotCharArray() {
    return CoreJNI.IntegerVirtualValue_isSizeONotCharArray(swigCPtr);
  }

  public boolean isOverflow() {
    return CoreJNI.IntegerVirtualValue_isOverflow(swigCPtr);
  }

  public boolean isFromMod() {
    return CoreJNI.IntegerVirtualValue_isFromMod(swigCPtr);
  }

  public boolean isFromSignConversion() {
    return CoreJNI.IntegerVirtualValue_isFromSignConversion(swigCPtr);
  }

  public boolean isResource() {
    return CoreJNI.IntegerVirtualValue_isResource(swigCPtr);
  }

  /**
   * The Int128 object is passed along with its address so it stays reachable while the call runs,
   * and its finalizer can't free the native integer mid-call.
   */
  public boolean contains(Int128 val) {
    return CoreJNI.IntegerVirtualValue_contains__SWIG_0(swigCPtr, Int128.getCPtr(val), val);
  }

  public boolean contains(long val) {
    return CoreJNI.IntegerVirtualValue_contains__SWIG_1(swigCPtr, val);
  }

  public boolean containsPrecise(Int128 val) {
    return CoreJNI.IntegerVirtualValue_containsPrecise__SWIG_0(swigCPtr, Int128.getCPtr(val), val);
  }

  public boolean containsPrecise(long val) {
    return CoreJNI.IntegerVirtualValue_containsPrecise__SWIG_1(swigCPtr, val);
  }

  public boolean containsPreciseFromRange(long min, long max) {
    return CoreJNI.IntegerVirtualValue_containsPreciseFromRange__SWIG_0(swigCPtr, min, max);
  }

  public boolean containsPreciseFromRange(Int128 min, Int128 max) {
    return CoreJNI.IntegerVirtualValue_containsPreciseFromRange__SWIG_1(swigCPtr, Int128.getCPtr(min), min, Int128.getCPtr(max), max);
  }

  public boolean isInInterval(Int128 from, Int128 to) {
    return CoreJNI.IntegerVirtualValue_isInInterval__SWIG_0(swigCPtr, Int128.getCPtr(from), from, Int128.getCPtr(to), to);
  }

  public boolean isInInterval(IntegerInterval other) {
    return CoreJNI.IntegerVirtualValue_isInInterval__SWIG_1(swigCPtr, IntegerInterval.getCPtr(other), other);
  }

  public boolean isInterval() {
    return CoreJNI.IntegerVirtualValue_isInterval(swigCPtr);
  }

  public boolean isPrecise() {
    return CoreJNI.IntegerVirtualValue_isPrecise(swigCPtr);
  }

  public boolean isUntrustedData() {
    return CoreJNI.IntegerVirtualValue_isUntrustedData(swigCPtr);
  }

  public boolean isVerifiedData() {
    return CoreJNI.IntegerVirtualValue_isVerifiedData(swigCPtr);
  }

  public Int128 min() {
    // Each call wraps the native result in a new Int128 that owns it and frees it on delete or
    // finalize.
    return new Int128(CoreJNI.IntegerVirtualValue_min__SWIG_0(swigCPtr), true);
  }

  public Int128 max() {
    return new Int128(CoreJNI.IntegerVirtualValue_max__SWIG_0(swigCPtr), true);
  }

  public OptionalInt128 singletonValue() {
    return new OptionalInt128(CoreJNI.IntegerVirtualValue_singletonValue(swigCPtr), true);
  }

  public OptionalInt128 minPrecise() {
    return new OptionalInt128(CoreJNI.IntegerVirtualValue_minPrecise(swigCPtr), true);
  }

  public OptionalInt128 maxPrecise() {
    return new OptionalInt128(CoreJNI.IntegerVirtualValue_maxPrecise(swigCPtr), true);
  }

  public short getLowerBytes() {
    return CoreJNI.IntegerVirtualValue_getLowerBytes(swigCPtr);
  }

  public short getUpperBytes() {
    return CoreJNI.IntegerVirtualValue_getUpperBytes(swigCPtr);
  }

  public long getCountOfUsedBits() {
    return CoreJNI.IntegerVirtualValue_getCountOfUsedBits(swigCPtr);
  }

  public long getOpenResourceTree() {
    return CoreJNI.IntegerVirtualValue_getOpenResourceTree(swigCPtr);
  }

  public long getUntrustedDataSourceTree() {
    return CoreJNI.IntegerVirtualValue_getUntrustedDataSourceTree(swigCPtr);
  }

  public long getBoundResource() {
    return CoreJNI.IntegerVirtualValue_getBoundResource(swigCPtr);
  }

  public Tribool toBool() {
    // 0 maps to False, 1 to True, and every other code, such as 2 or -1, to Indeterminate.
    long cPtr = CoreJNI.IntegerVirtualValue_toBool(swigCPtr);
    return (cPtr == 0) ? Tribool.False : (cPtr == 1) ? Tribool.True : Tribool.Indeterminate;
  }

  public PointerVirtualValue toPointer() {
    // Wraps the returned address without taking ownership, like the other methods that return
    // views.
    long cPtr = CoreJNI.IntegerVirtualValue_toPointer(swigCPtr);
    return (new PointerVirtualValue(cPtr));
  }

  public OptionalChar toChar() {
    return new OptionalChar(CoreJNI.IntegerVirtualValue_toChar(swigCPtr), true);
  }

  public OptionalLong toLong() {
    return new OptionalLong(CoreJNI.IntegerVirtualValue_toLong(swigCPtr), true);
  }

  public IntegerVirtualValue bindResourceArg(long arg) {
    // Returns a wrapper around whatever address the native call gives back; equals then tells
    // whether it is this same native value.
    long cPtr = CoreJNI.IntegerVirtualValue_bindResourceArg(swigCPtr, arg);
    return (new IntegerVirtualValue(cPtr));
  }

  /**
   * Unlike the no-argument min(), this overload takes another value and returns an owned
   * VirtualValueOpt instead of an Int128.
   */
  public VirtualValueOpt min(IntegerVirtualValue other) {
    return new VirtualValueOpt(CoreJNI.IntegerVirtualValue_min__SWIG_1(swigCPtr, IntegerVirtualValue.getCPtr(other), other), true);
  }

  public VirtualValueOpt max(IntegerVirtualValue other) {
    return new VirtualValueOpt(CoreJNI.IntegerVirtualValue_max__SWIG_1(swigCPtr, IntegerVirtualValue.getCPtr(other), other), true);
  }

  public VirtualValueOpt abs(Pool pool, IntegerInterval typeInterval) {
    // A null pool or typeInterval reaches the native side as address 0 through getCPtr.
    return new VirtualValueOpt(CoreJNI.IntegerVirtualValue_abs(swigCPtr, Pool.getCPtr(pool), pool, IntegerInterval.getCPtr(typeInterval), typeInterval), true);
  }

  public static IntegerVirtualValue fromMinMax(long min, long max) {
    // Builds a value from two longs on the native side, and the result is another non-owning
    // wrapper.
    long cPtr = CoreJNI.IntegerVirtualValue_fromMinMax(min, max);
    return (new IntegerVirtualValue(cPtr));
  }

  public String toString() {
    return CoreJNI.IntegerVirtualValue_toString(swigCPtr);
  }

}

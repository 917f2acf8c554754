/*
 * Lists 22 value type kinds, numbered 0 to 21 in declaration order, and converts between the
 * constants and those integer codes.
 */
package com.pelsatec.core;

public enum Type {
    Unknown,
    Bool,
    Int8,
    Int16,
    Int24,
    Int32,
    Int64,
    Jint8,
    Jint16,
    Jint32,
    Jint64,
    Uint8,
    Uint16,
    Uint24,
    Uint32,
    Uint64,
    Pointer,
    Iterator,
    String,
    List,
    Optional,
    Mutex;

  public final int swigValue() {
    return swigValue;
  }

  public static Type swigToEnum(int swigValue) {
    Type[] swigValues = Type.class.getEnumConstants();
    // Codes equal ordinals, so indexing finds the constant at once: 18 gives String and 13 gives
    // Uint24, while 22 or above throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Type swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Type.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Type() {
    // The post-increment hands out 0, 1, 2 and so on; inserting a constant mid-list shifts every
    // later code by one.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Type(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Type(Type swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}

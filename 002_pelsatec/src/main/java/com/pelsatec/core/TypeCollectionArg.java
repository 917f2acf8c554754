/*
 * Defines three constants, None, Element and Collection, with codes 0, 1 and 2; swigToEnum maps a
 * code back to its constant.
 */
package com.pelsatec.core;

public enum TypeCollectionArg {
    None,
    Element,
    Collection;

  public final int swigValue() {
    return swigValue;
  }

  public static TypeCollectionArg swigToEnum(int swigValue) {
    TypeCollectionArg[] swigValues = TypeCollectionArg.class.getEnumConstants();
    // Code 1 indexes directly to Element; 3 fails the bounds check, matches nothing in the loop
    // and raises IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TypeCollectionArg swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TypeCollectionArg.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private TypeCollectionArg() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private TypeCollectionArg(int swigValue) {
    this.swigValue = swigValue;
    // An explicit code resets the counter to that code plus one, so the implicit constants that
    // follow number on from there.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private TypeCollectionArg(TypeCollectionArg swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}

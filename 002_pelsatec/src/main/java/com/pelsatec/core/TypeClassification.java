/*
 * Names ten type classifications with integer codes 0 to 9, EnumMaxValue being 9, and turns codes
 * back into constants through swigToEnum.
 */
package com.pelsatec.core;

public enum TypeClassification {
    String,
    Immutable,
    Locale,
    NotNull,
    Nullable,
    SuspiciousEqualsOperator,
    ConcurrentModificationUnsafe,
    Skip,
    Throwable,
    EnumMaxValue;

  public final int swigValue() {
    return swigValue;
  }

  public static TypeClassification swigToEnum(int swigValue) {
    TypeClassification[] swigValues = TypeClassification.class.getEnumConstants();
    // The bounds and equality checks let 5 return SuspiciousEqualsOperator by index; a code such
    // as 10 skips the index, finds no match in the loop and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TypeClassification swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TypeClassification.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private TypeClassification() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private TypeClassification(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private TypeClassification(TypeClassification swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holds the running counter, which each constant's constructor reads and increments during class
   * initialization.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}

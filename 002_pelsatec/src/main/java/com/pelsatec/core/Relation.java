/*
 * Maps comparison relations to and from integer codes. Every constant uses the no-argument
 * constructor, so codes run 0 to 6 in declaration order: Equals is 0 and Unknown is 6.
 */
package com.pelsatec.core;

public enum Relation {
    Equals,
    NotEquals,
    LessThan,
    LessOrEquals,
    GreaterThan,
    GreaterOrEquals,
    Unknown;

  public final int swigValue() {
    return swigValue;
  }

  public static Relation swigToEnum(int swigValue) {
    Relation[] swigValues = Relation.class.getEnumConstants();
    // Codes match ordinals here, so direct indexing answers at once: 3 yields LessOrEquals, while
    // 7 or -1 fall to the scan and then throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Relation swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Relation.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Relation() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Relation(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Relation(Relation swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}

/*
 * Records eleven type-origin constants with codes 0 to 10 in declaration order, TYPE_FROM_UNKNOWN
 * being 0 and TYPE_FROM_SMARTPTR 10, and maps codes back to constants.
 */
package com.pelsatec.core;

public enum TypeCreationHistory {
    TYPE_FROM_UNKNOWN,
    TYPE_FROM_NUM_LITERAL,
    TYPE_FROM_CONST_STR_LITERAL,
    TYPE_FROM_VALUE,
    TYPE_FROM_CONST_VALUE,
    TYPE_FROM_EXPRESSION,
    TYPE_FROM_HOMOGENEOUS_EXPRESSION,
    TYPE_FROM_CONTEXP_FUNC,
    TYPE_FROM_LITERAL_EXPRESSION,
    TYPE_FROM_OMP_GET_NUM_THREADS,
    TYPE_FROM_SMARTPTR;

  public final int swigValue() {
    return swigValue;
  }

  public static TypeCreationHistory swigToEnum(int swigValue) {
    TypeCreationHistory[] swigValues = TypeCreationHistory.class.getEnumConstants();
    // Direct indexing covers every valid code, so 9 yields TYPE_FROM_OMP_GET_NUM_THREADS; the
    // fallback loop finds the same constants, so 11 or -1 end in the exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TypeCreationHistory swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TypeCreationHistory.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private TypeCreationHistory() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private TypeCreationHistory(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private TypeCreationHistory(TypeCreationHistory swigEnum) {
    // Copying another constant's code creates a duplicate, and swigToEnum would then return the
    // first constant declared with that code.
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}

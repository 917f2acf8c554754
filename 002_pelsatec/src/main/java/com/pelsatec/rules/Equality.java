package com.pelsatec.rules;

/**
 * What a structural comparison of two elements (PelsaTecEqualsVisitor, RulesUtils.equals) may
 * disregard or must take into account.
 */
public enum Equality {
    /** Casts are disregarded. */
    IGNORE_CASTS,
    /** Operands of commutative operators are compared only in their written order. */
    DONT_TRY_COMMUTATIVE_OPERATORS,
    /** Increments and decrements may be compared as equal. */
    INC_OR_DEC,
    /** Assignments take part in the comparison. */
    ASSIGN
}

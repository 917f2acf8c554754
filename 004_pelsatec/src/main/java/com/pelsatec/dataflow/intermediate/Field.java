package com.pelsatec.dataflow.intermediate;

/**
 * {@code this.someField} or {@code objectInstance.someField}  (where {@code this.someField} and
 * {@code objectInstance.someField} are different instances)
 */
public interface Field extends Variable {
    /**
     * The expression this field is read through, e.g. a.b for a.b.c.
     */
    Variable getOwner();
}

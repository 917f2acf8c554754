package com.pelsatec.dataflow.intermediate;

import spoon.reflect.cu.SourcePosition;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;

/**
 * A referenced variable plus the position of the expression that uses it.
 */
public interface Variable {
    CtVariableReference<?> getReference();

    /**
     * The declared type of the variable reference.
     */
    default CtTypeReference<?> getTypeReference() {
        return getReference().getType();
    }

    /**
     * A position of an expression which references this variable.
     */
    SourcePosition getPosition();
}

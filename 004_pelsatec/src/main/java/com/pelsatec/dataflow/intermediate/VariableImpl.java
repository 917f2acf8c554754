package com.pelsatec.dataflow.intermediate;

import spoon.reflect.cu.SourcePosition;
import spoon.reflect.reference.CtVariableReference;

/**
 * A variable as the data-flow graphs know it. Equality is that of the reference alone, so uses at
 * different positions are the same variable.
 */
public class VariableImpl implements Variable {
    protected final CtVariableReference<?> variable;
    private final SourcePosition position;

    protected VariableImpl(CtVariableReference<?> variable, SourcePosition position) {
        this.variable = variable;
        this.position = position;
    }

    @Override
    public CtVariableReference<?> getReference() {
        return variable;
    }

    @Override
    public SourcePosition getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return variable.getSimpleName();
    }

    @Override
    public int hashCode() {
        return variable.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return ((VariableImpl) obj).variable.equals(variable);
    }
}

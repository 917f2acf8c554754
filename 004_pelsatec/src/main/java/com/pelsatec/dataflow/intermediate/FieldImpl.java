/*
 * Models a field reached through an owner, which is itself a plain variable or another field, so
 * a.b.c holds a.b as owner of c. toString joins the chain with dots, and equals compares the
 * reference and the whole owner chain.
 */
package com.pelsatec.dataflow.intermediate;

import java.util.Objects;

import spoon.reflect.cu.SourcePosition;
import spoon.reflect.reference.CtVariableReference;

public class FieldImpl extends VariableImpl implements Field {
    private final Variable owner;

    protected FieldImpl(Variable owner, CtVariableReference<?> variable, SourcePosition position) {
        super(variable, position);
        this.owner = owner;
    }

    @Override
    public Variable getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        return owner.toString() + "." + variable.getSimpleName();
    }

    @Override
    public int hashCode() {
        return Objects.hash( owner, getReference().hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Only the exact same class can be equal, so a FieldImpl never equals a plain VariableImpl
        // with the same reference.
        if (obj.getClass() != getClass()) {
            return false;
        }
        FieldImpl objVariable = (FieldImpl) obj;
        return objVariable.variable.equals(variable) && owner.equals(objVariable.owner);
    }
}

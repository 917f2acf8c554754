/*
 * Turns Spoon AST elements into the Variable model and rebuilds field chains. parseFromAst accepts
 * an access, a declaration or a reference. unboxVariableAccess unrolls field accesses into nested
 * FieldImpl owners, and swappedOwner rebases an existing chain onto a new root variable.
 */
package com.pelsatec.dataflow.intermediate;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

public class VariableFactory {
    private VariableFactory() {

    }

    /**
     * A null or unsupported element fails every instanceof test and yields null. Only one array
     * access is stripped, so a[i] is treated as a.
     */
    public static Variable parseFromAst(@Nullable CtElement variable) {
        if (variable instanceof CtArrayAccess) {
            variable = ((CtArrayAccess<?, ?>) variable).getTarget();
        }
        if (variable instanceof CtVariableAccess) {
            return unboxVariableAccess((CtVariableAccess<?>) variable);
        }
        if (variable instanceof CtVariable) {
            return new VariableImpl(((CtVariable<?>) variable).getReference(), variable.getPosition());
        }
        if (variable instanceof CtVariableReference) {
            return new VariableImpl((CtVariableReference<?>) variable, variable.getPosition());
        }
        return null;
    }

    @Nullable
    private static Variable unboxVariableAccess(@Nullable CtVariableAccess<?> variableAccess) {
        if (variableAccess == null) {
            return null;
        }
        // A non-field access has no owner to unroll.
        if (!(variableAccess instanceof CtFieldAccess)) {
            return new VariableImpl(variableAccess.getVariable(), variableAccess.getPosition());
        }
        //scenario like this a.b.c.d.e.someField, which means a.b.c.d.e - owner of
        // someField and a.b.c.d.e is a path to someField
        List<CtVariableAccess<?>> accesses = new LinkedList<>();
        // Walks from the outermost field toward its target, inserting at the front, so a.b.c ends
        // as [a, b, c]. The walk stops at the first target that is not a variable access, and that
        // element becomes the root.
        while (variableAccess != null) {
            accesses.add(0, variableAccess);

            if (variableAccess instanceof CtFieldAccess && ((CtFieldAccess<?>) variableAccess).getTarget() instanceof CtVariableAccess) {
                variableAccess = (CtVariableAccess<?>) ((CtFieldAccess<?>) variableAccess).getTarget();
            } else {
                variableAccess = null;
            }
        }
        Variable result = null;
        for (int i = 0; i < accesses.size(); i++) {
            CtVariableAccess<?> access = accesses.get(i);
            CtVariableReference<?> variable = access.getVariable();
            // The first entry becomes the root plain variable, and each later entry becomes a
            // field owned by the result built so far.
            result = i == 0 ?
                    new VariableImpl(variable, access.getPosition()) :
                    new FieldImpl(result, variable, access.getPosition());
        }
        return result;
    }

    public static Field swappedOwner(Variable owner, Field fieldWithOldOwner) {
        List<Variable> variables = new LinkedList<>();
        // Collects only the Field links, root-side first: a.b.c gives [a.b, a.b.c] and leaves out
        // the root a. Rebuilding then yields x.b.c for owner x, with every new field taking
        // owner's position. A null field returns null.
        while (fieldWithOldOwner != null) {
            variables.add(0, fieldWithOldOwner);
            fieldWithOldOwner = fieldWithOldOwner.getOwner() instanceof Field ?
                    (Field) fieldWithOldOwner.getOwner() :
                    null;
        }
        Field result = null;
        for (Variable oldField : variables) {
            result = new FieldImpl(result == null ? owner : result, oldField.getReference(), owner.getPosition());
        }
        return result;

    }
}

package com.pelsatec.dataflow.taint.utils.traverse;

import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtVariableAccess;

/**
 * Receives the variable and field accesses that a taint scanner meets.
 */
public interface VariableProcessor {
    void visitCtVariableAccess(CtVariableAccess<?> variableAccess);

    void visitCtFieldAccess(CtFieldAccess<?> fieldAccess);
}

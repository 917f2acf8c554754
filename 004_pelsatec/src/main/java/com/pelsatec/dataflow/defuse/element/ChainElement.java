package com.pelsatec.dataflow.defuse.element;

import com.pelsatec.dataflow.intermediate.Variable;

import fr.inria.controlflow.ControlFlowNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;

/**
 * Interface element of chain DefUse
 */
public interface ChainElement {
    /**
     * Get statement of the control flow node
     *
     * @return statement of the control flow node
     */
    @Nullable
    CtElement getElement();

    /**
     * Get control flow node
     *
     * @return Control flow node
     */
    ControlFlowNode getNode();

    /**
     * Get all the places where a variable is used
     *
     * @param owner variable
     * @return usages element's
     */
    List<CtVariableAccess<?>> getVariableUsages(Variable owner);

    /**
     * Get all the place where a variable is
     * defining, not read
     *
     * @param owner variable
     * @return defining element's
     */
    List<CtVariableAccess<?>> getDefiningVariables(Variable owner);

    /**
     * Tells whether this element stands for the graph's BEGIN node rather than for a statement
     * node.
     */
    boolean isBegin();
}

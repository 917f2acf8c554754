/*
 * Narrows a chain element to an if condition, whose element is never null and whose operands can
 * be looked up per variable.
 */
package com.pelsatec.dataflow.defuse.element;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;

public interface ChainElementIf extends ChainElement {
    @NotNull
    @Override
    CtElement getElement();

    @NotNull
    List<CtElement> getOperands(@NotNull CtVariableReference<?> variable);
}

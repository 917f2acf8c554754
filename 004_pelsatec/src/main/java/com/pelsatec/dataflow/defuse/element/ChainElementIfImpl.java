/*
 * Specializes the chain element for an if condition. It reuses the base lookup of the node's
 * statement. For a given variable it collects each read of it, then climbs from that read up to
 * the direct child of the nearest binary operator, unary operator or if.
 */
package com.pelsatec.dataflow.defuse.element;

import fr.inria.controlflow.ControlFlowNode;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class ChainElementIfImpl extends ChainElementImpl implements ChainElementIf{
    protected ChainElementIfImpl(final ControlFlowNode node) {
        super(node);
    }

    @NotNull
    @Override
    public CtElement getElement() {
        return super.getElement();
    }

    @NotNull
    @Override
    public List<CtElement> getOperands(@NotNull final CtVariableReference<?> variable) {
        // Reads are matched by equal variable references; the result is unmodifiable and is empty
        // when the condition never reads the variable.
        return getElement().getElements(new TypeFilter<>(CtVariableRead.class)).stream()
                .filter(x -> x.getVariable().equals(variable))
                .map(ChainElementIfImpl::getOperand)
                .collect(Collectors.toUnmodifiableList());
    }

    @NotNull
    private static CtElement getOperand(@NotNull CtElement el) {
        // For a in a.b() > 0, the parent of a is the call a.b(), which is not an operator, so the
        // climb moves up once and stops there because its parent is the >.
        while (!(el.getParent() instanceof CtBinaryOperator)
                && !(el.getParent() instanceof CtUnaryOperator)
                && !(el.getParent() instanceof CtIf)) {
            el = el.getParent();
        }

        return el;
    }
}

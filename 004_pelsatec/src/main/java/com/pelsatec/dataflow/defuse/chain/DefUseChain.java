package com.pelsatec.dataflow.defuse.chain;

import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.intermediate.Variable;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;
import org.jgrapht.Graph;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;

/**
 *Interface of define-use chain
 *
 * @see DefUseChain
 */
public interface DefUseChain extends Graph<ChainElement, DefUseChainEdge> {

    /** @return default expression for edge to this chain */
    @Nullable CtElement getDefaultExpression();

    /** @return either CfgNode from first definition or inter-procedural analysis */
    ChainElement getFirstChainElement();

    /**
     * @return
     * Parents from that get data for this chain.
     * If empty then first element must be none or inter-procedural analysis
     */
    Collection<DefUseChain> getParents();

    /** @return owner variable of the chain */
    Variable getOwnerVariable();

    /** @return variable of the chain */
    CtVariableReference<?> getOwnerVariableReference();

    /** @return nullable chain element owner statement of element */
    @Nullable ChainElement find(CtElement element);
}

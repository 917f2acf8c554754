/*
 * Represents one def-use chain of a single variable as a directed graph of chain elements that
 * starts at a fixed element, together with the chains it receives data from and an optional
 * default expression. Builders add vertices and edges through the inherited graph methods and
 * register parents with addParent. find maps a source-model element back to a vertex by comparing
 * enclosing statements.
 */
package com.pelsatec.dataflow.defuse.chain;

import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.intermediate.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.jgrapht.graph.DefaultDirectedGraph;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtStatement;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;

/**
 * Implementation of define-use chain
 *
 * @see DefUseChain
 */
public class DefUseChainImpl extends DefaultDirectedGraph<ChainElement, DefUseChainEdge> implements DefUseChain {

    private final Variable owner;
    private final ChainElement start;
    private final CtElement defaultExpression;
    /**
     * Mutable list handed out directly by getParents; addParent appends without checking, so the
     * same parent can appear more than once.
     */
    private final List<DefUseChain> parents = new ArrayList<>();

    /**
     * The start element is added as a vertex right away, so a new chain always contains at least
     * that element.
     */
    public DefUseChainImpl(ChainElement element, Variable owner, @Nullable CtElement defaultExpression) {
        super(DefUseChainEdge.class);
        this.owner = owner;
        this.start = element;
        this.defaultExpression = defaultExpression;
        super.addVertex(element);
    }

    @Override
    public @Nullable CtElement getDefaultExpression() {
        return defaultExpression;
    }

    @Override
    public ChainElement getFirstChainElement() {
        return start;
    }

    @Override
    public Collection<DefUseChain> getParents() {
        return parents;
    }

    @Override
    public Variable getOwnerVariable() {
        return owner;
    }

    public void addParent(DefUseChain parent) {
        parents.add(parent);
    }

    /**
     * Returns the vertex whose element sits in the nearest enclosing statement of the given
     * element, checking from the innermost statement outward.
     */
    @Override
    public ChainElement find(CtElement element) {
        CtElement local = element;
        // Non-statement elements such as expressions are lifted to their enclosing statement, so
        // they can match vertices that hold statements.
        if(!(local instanceof CtStatement)) {
            local = element.getParent(CtStatement.class);
        }
        // The search stops at the first enclosing block or at the root, so a statement in an outer
        // block is never matched; if the given element is itself a block, no search runs and null
        // is returned.
        while(local != null && !(local instanceof CtBlock)) {
            for(ChainElement node : vertexSet()) {
                CtElement el = node.getElement();
                if(el == null) {
                    continue;
                }
                // Each vertex element is normalised the same way as the query, and the two are
                // compared by identity rather than equals.
                if(!(el instanceof CtStatement)) {
                    el = el.getParent(CtStatement.class);
                }
                if(local == el) {
                    return node;
                }
            }
            local = local.getParent(CtStatement.class);
        }
        return null;
    }

    /**
     * Two chains are equal only when their owner variables are equal and the inherited graph
     * comparison also holds.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof DefUseChain)) {
            return false;
        }
        DefUseChain chain = (DefUseChain) obj;
        Variable otherChainOwner = chain.getOwnerVariable();
        return owner.equals(otherChainOwner) && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, super.hashCode());
    }

    @Override
    public CtVariableReference<?> getOwnerVariableReference() {
        return owner.getReference();
    }
}

package com.pelsatec.dataflow.defuse.chain;

import com.pelsatec.dataflow.defuse.element.ChainElement;

import org.jgrapht.graph.DefaultEdge;

/**
 * An edge of a def-use chain, from one element to the next use.
 */
public class DefUseChainEdge extends DefaultEdge {

    @Override
    public ChainElement getSource() {
        return (ChainElement) super.getSource();
    }

    @Override
    public ChainElement getTarget() {
        return (ChainElement) super.getTarget();
    }
}

package com.pelsatec.dataflow.defuse.element;

import fr.inria.controlflow.ControlFlowNode;
import fr.inria.controlflow.NodeKind;

import spoon.reflect.code.CtIf;

public class ChainElementFactory {

    private ChainElementFactory() {
    }

    /**
     * The condition of an if becomes a ChainElementIf; every other node a plain ChainElement.
     */
    public static ChainElement create(ControlFlowNode node) {
        if (node.getKind() == NodeKind.BRANCH && node.getStatement() != null && node.getStatement().getParent() instanceof CtIf) {
            return new ChainElementIfImpl(node);
        }
        return new ChainElementImpl(node);
    }
}

/*
 * Stand-in for fr.inria.controlflow.ControlFlowGraph of spoon-control-flow, which no registry serves.
 * Written from its callers in this project: the control-flow graph of one executable, as built by
 * ControlFlowBuilder. Vertices and each node's edges keep their insertion order.
 */
package fr.inria.controlflow;

import java.util.List;

import org.jgrapht.graph.DefaultDirectedGraph;

import spoon.reflect.declaration.CtElement;

public class ControlFlowGraph extends DefaultDirectedGraph<ControlFlowNode, ControlFlowEdge> {

    private ControlFlowNode entry;
    private int nodeCount;

    public ControlFlowGraph() {
        super(ControlFlowEdge.class);
    }

    int nextNodeId() {
        return nodeCount++;
    }

    void setEntryNode(ControlFlowNode entry) {
        this.entry = entry;
    }

    public ControlFlowNode getEntryNode() {
        return entry;
    }

    /**
     * The first node whose statement is the given element itself.
     */
    public ControlFlowNode findNode(CtElement element) throws NotFoundException {
        for (ControlFlowNode node : vertexSet()) {
            if (node.getStatement() == element) {
                return node;
            }
        }
        throw new NotFoundException("Element's node not found: " + element);
    }

    public List<ControlFlowNode> findNodesOfKind(NodeKind kind) {
        return vertexSet().stream().filter(node -> node.getKind() == kind).toList();
    }
}

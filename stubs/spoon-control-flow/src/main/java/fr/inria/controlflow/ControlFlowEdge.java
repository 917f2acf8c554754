/*
 * Stand-in for fr.inria.controlflow.ControlFlowEdge of spoon-control-flow, which no registry serves.
 * Written from its callers in this project: an edge of a ControlFlowGraph.
 */
package fr.inria.controlflow;

import org.jgrapht.graph.DefaultEdge;

public class ControlFlowEdge extends DefaultEdge {

    public ControlFlowNode getSourceNode() {
        return (ControlFlowNode) getSource();
    }

    public ControlFlowNode getTargetNode() {
        return (ControlFlowNode) getTarget();
    }
}

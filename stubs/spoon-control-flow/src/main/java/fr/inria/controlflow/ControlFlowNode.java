/*
 * Stand-in for fr.inria.controlflow.ControlFlowNode of spoon-control-flow, which no registry serves.
 * Written from its callers in this project: a node of a ControlFlowGraph. Nodes are compared by
 * identity.
 */
package fr.inria.controlflow;

import java.util.List;

import spoon.reflect.declaration.CtElement;

public class ControlFlowNode {

    private final int id;
    private final NodeKind kind;
    private final CtElement statement;
    private final ControlFlowGraph parent;
    private Object tag;
    private boolean isStatementEnd = true;

    ControlFlowNode(CtElement statement, ControlFlowGraph parent, NodeKind kind) {
        this.statement = statement;
        this.parent = parent;
        this.kind = kind;
        this.id = parent.nextNodeId();
    }

    public NodeKind getKind() {
        return kind;
    }

    /**
     * The statement or expression of the node; null for BEGIN, EXIT, BLOCK_BEGIN, CONVERGE, TRY,
     * FINALLY and a switch's default case.
     */
    public CtElement getStatement() {
        return statement;
    }

    /**
     * The successors, in the order their edges were added.
     */
    public List<ControlFlowNode> next() {
        return parent.outgoingEdgesOf(this).stream().map(ControlFlowEdge::getTargetNode).toList();
    }

    /**
     * For a statement split around a switch expression, the other node of the pair; else null.
     */
    public Object getTag() {
        return tag;
    }

    void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * False only for the first node of a statement split around a switch expression.
     */
    public boolean getIsStatementEnd() {
        return isStatementEnd;
    }

    void setIsStatementEnd(boolean isStatementEnd) {
        this.isStatementEnd = isStatementEnd;
    }

    @Override
    public String toString() {
        return id + " - " + kind + (statement == null ? "" : ": " + statement);
    }
}

/*
 * Stand-in for fr.inria.controlflow.NodeKind of spoon-control-flow, which no registry serves.
 * Written from its callers in this project: the kinds of control-flow graph nodes.
 */
package fr.inria.controlflow;

public enum NodeKind {
    BEGIN,
    EXIT,
    STATEMENT,
    BRANCH,
    BLOCK_BEGIN,
    CONVERGE,
    TRY,
    CATCH,
    FINALLY
}

/*
 * Stand-in for fr.inria.controlflow.NotFoundException of spoon-control-flow, which no registry serves.
 * Thrown by ControlFlowGraph.findNode when no node holds the element.
 */
package fr.inria.controlflow;

public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }
}

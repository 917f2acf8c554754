/*
 * Stand-in for fr.inria.controlflow.UnsupportedReturnException of spoon-control-flow, which no
 * registry serves. ControlFlowBuilder throws it for a return inside a try statement with a finally block.
 */
package fr.inria.controlflow;

public class UnsupportedReturnException extends RuntimeException {
    public UnsupportedReturnException(String message) {
        super(message);
    }
}

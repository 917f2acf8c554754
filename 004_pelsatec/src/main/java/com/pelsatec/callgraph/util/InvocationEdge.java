/*
 * Wraps a Spoon invocation as a call edge between MethodSignature vertices, so each graph edge
 * keeps a reference to the call site that produced it.
 */
package com.pelsatec.callgraph.util;

import spoon.reflect.code.CtAbstractInvocation;

/**
 * Represents directed edge of observed {@link spoon.reflect.code.CtAbstractInvocation}.
 */
public class InvocationEdge extends SimpleEdge.Call {

    private final CtAbstractInvocation<?> invocation;

    public InvocationEdge(CtAbstractInvocation<?> invocation) {
        this.invocation = invocation;
    }

    public CtAbstractInvocation<?> getInvocation() {
        return invocation;
    }
}

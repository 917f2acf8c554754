/*
 * Wraps a constructor call or method invocation that SinkScanner records as a Sink, and returns
 * that call node unchanged as its tree element.
 */
package com.pelsatec.dataflow.taint.sink;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;

public class InvocationSink implements Sink {

    private final CtAbstractInvocation<?> abstractInvocation;

    public InvocationSink(CtAbstractInvocation<?> abstractInvocation) {
        this.abstractInvocation = abstractInvocation;
    }

    @Override
    public CtElement getSinkTreeElement() {
        return abstractInvocation;
    }

}

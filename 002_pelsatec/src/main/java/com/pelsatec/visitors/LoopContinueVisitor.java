/*
 * On construction, registers the continue container of a new ContinueVisitor for one loop with
 * dataFlow, and removes it on close, so a try-with-resources block keeps the registration exactly
 * for its own body.
 */
package com.pelsatec.visitors;

import com.pelsatec.core.ContinueVisitor;
import com.pelsatec.dataflow.DataFlow;

import spoon.reflect.code.CtLoop;

class LoopContinueVisitor implements AutoCloseable {

    private final DataFlow dataFlow;
    private final ContinueVisitor visitor;
    private final CtLoop loop;

    public LoopContinueVisitor(DataFlow dataFlow, CtLoop loop) {
        this.dataFlow = dataFlow;
        this.loop = loop;
        this.visitor = new ContinueVisitor(this.dataFlow);
        this.dataFlow.putContinue(loop, visitor.getContainer());
    }

    @Override
    public void close() {
        this.dataFlow.removeContinue(loop);
        visitor.close();
    }
}

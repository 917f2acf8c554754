/*
 * Root of a call-site chain at depth 0 with no parent. It wraps the executable where analysis
 * begins, together with the AST element the traversal started from.
 */
package com.pelsatec.dataflow.interprocedural;

import com.google.common.base.Suppliers;
import com.pelsatec.callgraph.util.MethodSignature;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;

public class StartCall extends CallSite<CtExecutable<?>> {
    private final CtElement startElement;

    public StartCall(CtExecutable<?> executable, CtElement startElement) {
        super(executable, 0, executable, Suppliers.memoize(() -> MethodSignature.of(executable)));
        this.startElement = startElement;
    }

    public CtElement getStartElement() {
        return startElement;
    }

    @Override
    public String toString() {
        return "StartCall{" +
                "executable=" + getExecutableFromCall() +
                '}';
    }
}

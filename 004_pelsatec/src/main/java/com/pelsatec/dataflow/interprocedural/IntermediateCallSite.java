/*
 * Adds a parent link to CallSite so a site can be followed back toward its root. The sequence
 * checks walk these links.
 */
package com.pelsatec.dataflow.interprocedural;

import com.google.common.base.Supplier;
import com.pelsatec.callgraph.util.MethodSignature;

import spoon.reflect.declaration.CtExecutable;

public abstract class IntermediateCallSite<T> extends CallSite<T> {
    /**
     * The link is final, so a site's place in the chain is fixed once it is built.
     */
    protected final CallSite<?> caller;

    protected IntermediateCallSite(CtExecutable<?> executable,
                                   int depth,
                                   T element,
                                   Supplier<MethodSignature> signatureSupplier,
                                   CallSite<?> caller) {
        super(executable, depth, element, signatureSupplier);
        this.caller = caller;
    }

    public final CallSite<?> getParent() {
        return caller;
    }
}

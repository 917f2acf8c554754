/*
 * Base node of a call-site chain used for interprocedural traversal. Each site holds the
 * executable, its nesting depth, the AST element it wraps and a lazily supplied method signature,
 * which subclasses memoize.
 */
package com.pelsatec.dataflow.interprocedural;

import com.google.common.base.Supplier;
import com.pelsatec.callgraph.util.MethodSignature;
import com.pelsatec.dataflow.taint.InterproceduralTraverseDirection;

import spoon.reflect.declaration.CtExecutable;

public abstract class CallSite<T> {
    protected final CtExecutable<?> executable;
    protected final int depth;
    protected final T element;
    protected final Supplier<MethodSignature> signatureSupplier;

    protected CallSite(CtExecutable<?> executable, int depth, T element, Supplier<MethodSignature> signatureSupplier) {
        this.executable = executable;
        this.depth = depth;
        this.element = element;
        this.signatureSupplier = signatureSupplier;
    }

    public MethodSignature getSignature() {
        return signatureSupplier.get();
    }

    public T get() {
        return element;
    }

    public final CtExecutable<?> getExecutableFromCall() {
        return executable;
    }

    public final int getDepth() {
        return depth;
    }

    /**
     * Depth 0 maps to ascending traversal, and any nonzero depth maps to descending.
     */
    public final InterproceduralTraverseDirection getInterproceduralTraverseDirection() {
        return getDepth() != 0 ?
                InterproceduralTraverseDirection.TRAVERSAL_DESC :
                InterproceduralTraverseDirection.TRAVERSAL_ASC;
    }
}

/*
 * Marks entry into an executable through a parameter position, linked to the site that led there.
 * Its own signature is the entered executable's, while getMethod gives the caller's signature, so
 * both ends of the call are available.
 */
package com.pelsatec.dataflow.interprocedural;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.pelsatec.callgraph.util.MethodSignature;

import spoon.reflect.declaration.CtExecutable;

public class ExecutableCall extends IntermediateCallSite<CtExecutable<?>> implements Parameterized {
    private final Supplier<MethodSignature> methodSupplier;
    private final int parameterPos;

    public ExecutableCall(CallSite<?> caller, CtExecutable<?> executable, int parameterPos) {
        // Sites built through the public constructor are always at depth 0.
        this(caller, executable, parameterPos, 0);
    }

    protected ExecutableCall(CallSite<?> caller, CtExecutable<?> executable, int parameterPos, int depth) {
        super(
                executable,
                depth,
                executable,
                Suppliers.memoize(() -> MethodSignature.of(executable)),
                caller
        );
        // Shares the caller's supplier, so the caller's signature is computed at most once.
        methodSupplier = caller.signatureSupplier;
        this.parameterPos = parameterPos;
    }

    public MethodSignature getMethod() {
        return this.methodSupplier.get();
    }

    @Override
    public int getParameterPos() {
        return parameterPos;
    }

    @Override
    public String toString() {
        return "ExecutableCall{" +
                "caller=" + caller +
                ", executable=" + executable +
                ", method=" + getMethod() +
                ", parameterPos=" + parameterPos +
                '}';
    }
}

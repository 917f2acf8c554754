/*
 * Records a method or constructor invocation reached from a caller site. It sits one level deeper
 * than that caller, and its signature is derived lazily from the invocation expression.
 */
package com.pelsatec.dataflow.interprocedural;

import com.google.common.base.Suppliers;
import com.pelsatec.callgraph.util.MethodSignature;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtExecutable;

public class InvocationCall extends IntermediateCallSite<CtAbstractInvocation<?>> {

    protected InvocationCall(CtAbstractInvocation<?> invocation, CallSite<?> caller, CtExecutable<?> executable) {
        super(
                executable,
                caller.getDepth() + 1,
                invocation,
                Suppliers.memoize(() -> MethodSignature.of(invocation)),
                caller
        );
    }

    @Nullable
    public static InvocationCall createInvocationCall(CtAbstractInvocation<?> invocation, CallSite<?> caller) {
        // Returns null when getDeclaration finds no declaration for the invoked executable, so no
        // site is created for that call.
        CtExecutable<?> executable = invocation.getExecutable().getDeclaration();
        return executable != null ? new InvocationCall(invocation, caller, executable) : null;
    }

    @Override
    public String toString() {
        return "InvocationCall{" +
                "invocation=" + element +
                ", caller=" + caller +
                '}';
    }
}

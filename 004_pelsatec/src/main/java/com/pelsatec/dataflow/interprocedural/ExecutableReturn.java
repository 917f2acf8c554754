/*
 * Steps out of a callee to one level shallower than the invocation it returns from.
 */
package com.pelsatec.dataflow.interprocedural;

import spoon.reflect.declaration.CtExecutable;

public class ExecutableReturn extends ExecutableCall {

    public ExecutableReturn(InvocationCall caller, CtExecutable<?> executable, int parameterPos) {
        super(caller, executable, parameterPos, caller.getDepth() - 1);
    }
}

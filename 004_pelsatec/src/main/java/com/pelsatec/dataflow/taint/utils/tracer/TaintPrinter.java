/*
 * Reports a source element together with the call site that reached it.
 */
package com.pelsatec.dataflow.taint.utils.tracer;

import com.pelsatec.dataflow.interprocedural.CallSite;

import spoon.reflect.declaration.CtElement;

public interface TaintPrinter {

    void print(CtElement source, CallSite<?> callSite);

}

/*
 * No-op TaintPrinter that discards every reported source and call-site chain.
 */
package com.pelsatec.dataflow.taint.utils.tracer;

import com.pelsatec.dataflow.interprocedural.CallSite;

import spoon.reflect.declaration.CtElement;

public class TaintDumbPrinter implements TaintPrinter {

    @Override
    public void print(CtElement source, CallSite<?> callSite) {
        // Do nothing
    }

}

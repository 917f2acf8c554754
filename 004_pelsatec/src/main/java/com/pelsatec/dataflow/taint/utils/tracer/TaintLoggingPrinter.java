/*
 * Reports a found source by logging, at warn level and prefixed with the current thread name, the
 * chain of call sites that led to it, followed by a summary line. print climbs parent links from
 * the given call site while it is an IntermediateCallSite. convertToString renders each kind of
 * call site as text, and getPositionString appends the file and line where the source position is
 * known.
 */
package com.pelsatec.dataflow.taint.utils.tracer;

import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.ExecutableCall;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;
import com.pelsatec.dataflow.interprocedural.IntermediateCallSite;
import com.pelsatec.dataflow.interprocedural.InvocationCall;
import com.pelsatec.dataflow.interprocedural.StartCall;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.cu.SourcePosition;
import spoon.reflect.cu.position.NoSourcePosition;
import spoon.reflect.declaration.CtElement;

public class TaintLoggingPrinter implements TaintPrinter {

    private final Logger logger = LoggerFactory.getLogger(TaintLoggingPrinter.class);

    @Override
    public final void print(CtElement source, CallSite<?> startCallSite) {
        if (logger == null) return;

        CallSite<?> callSite = startCallSite;
        List<String> callSiteList = new LinkedList<>();

        // Prepending while climbing puts the outermost call site first and the given one last; the
        // first non-intermediate site reached ends the walk and is prepended as the root.
        while (callSite instanceof IntermediateCallSite) {
            callSiteList.add(0, convertToString(callSite));

            callSite = ((IntermediateCallSite<?>) callSite).getParent();
        }
        callSiteList.add(0, convertToString(callSite));

        callSiteList.forEach(x -> logger.warn("{} -> {}", Thread.currentThread().getName(), x));

        logger.warn("{} -> {} {} contains source {}{}",
                Thread.currentThread().getName(),
                startCallSite.getSignature(),
                getPositionString(startCallSite.getExecutableFromCall()),
                source,
                getPositionString(source));
    }

    protected final String getPositionString(CtElement element) {
        SourcePosition position = element.getPosition();
        // Yields an empty string for elements without a source position, and otherwise text such
        // as " (Foo.java:12)"; the leading space lets callers concatenate it directly.
        return position instanceof NoSourcePosition ? "" : " (" + position.getFile().getName() + ":" + position
                .getLine() + ")";
    }

    /**
     * Renders one call site according to its kind; any type other than the four handled here makes
     * print throw IllegalArgumentException.
     */
    private String convertToString(@NotNull CallSite<?> callSite) {
        if (callSite instanceof StartCall) {
            StartCall startCall = (StartCall) callSite;
            return "Sink " + startCall.getStartElement() + getPositionString(startCall.getStartElement())
                    + " in " + startCall.getSignature() + getPositionString(callSite.getExecutableFromCall());
        } else if (callSite instanceof ExecutableReturn) {
            CallSite<?> parent = ((ExecutableReturn) callSite).getParent();
            return parent.getSignature() + getPositionString(parent.getExecutableFromCall()) + " returns to "
                    + callSite.getSignature() + getPositionString(callSite.getExecutableFromCall());
        } else if (callSite instanceof ExecutableCall) {
            return "called in " + callSite.getSignature().toString() + getPositionString(callSite.getExecutableFromCall());
        } else if (callSite instanceof InvocationCall) {
            CallSite<?> parent = ((InvocationCall) callSite).getParent();
            // The caller's position is shown only when the parent is itself an InvocationCall;
            // other parents are printed with their signature alone.
            String positionString = parent instanceof InvocationCall ?
                    getPositionString(parent.getExecutableFromCall()) : "";
            return parent.getSignature() + positionString + " invokes " + callSite.get()
                    + getPositionString((CtElement) ((InvocationCall) callSite).get());
        } else {
            throw new IllegalArgumentException("Unexpected CallSite type " + callSite);
        }
    }


}

package com.pelsatec.dataflow.interprocedural.strategy;

import com.pelsatec.callgraph.graph.CallGraph;
import com.pelsatec.callgraph.util.InvocationEdge;
import com.pelsatec.dataflow.interprocedural.ExecutableCall;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;
import com.pelsatec.dataflow.interprocedural.IntermediateCallSite;
import com.pelsatec.dataflow.interprocedural.InvocationCall;
import com.pelsatec.dataflow.taint.cache.VisitedCallsController;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;

/**
 * Default implementation of {@link CallSiteStrategy} for {@link ExecutableCall} <br>
 * <p>
 * Strategy used distinguish the main properties of {@link ExecutableCall} and provides the
 * possibility to perform actions according to the type of instance
 */
public class ExecutableCallStrategy extends CallSiteStrategy<ExecutableCall> {

    private final VisitedCallsController callsController;
    private final CallGraph callGraph;

    /**
     * @param callSite        {@link ExecutableCall}
     * @param callsController {@link VisitedCallsController}
     */
    public ExecutableCallStrategy(ExecutableCall callSite,
                                  VisitedCallsController callsController,
                                  CallGraph callGraph) {
        super(callSite);
        this.callsController = callsController;
        this.callGraph = callGraph;
    }

    /**
     * Get the elements to determine where the evaluation should start
     *
     * @return {@link List<CtElement>} issues detection roots
     */
    @Override
    public Collection<CtElement> getInitialElements() {
        List<CtAbstractInvocation<?>> invocations = getBackwardInvocations(callSite);
        List<CtElement> result = new LinkedList<>();

        // Invocations with too few arguments are skipped, so get() stays in range; e.g. parameter
        // position 2 needs at least 3 arguments. Already visited pairs are skipped too.
        invocations.stream()
                .filter(inv -> callSite.getParameterPos() < inv.getArguments().size())
                .filter(inv -> !callsController.isVisited(callSite, inv))
                .forEach(inv -> {
                    // Marking happens before the next element is filtered, so a duplicate
                    // invocation in the list is dropped. A later call for the same call site also
                    // returns nothing for it.
                    callsController.addVisitedExecutable(callSite, inv);
                    result.add(inv.getArguments().get(callSite.getParameterPos()));
                });

        return result;
    }

    /**
     * Based on the instance of related {@link ExecutableCall} <br>
     * <p>
     * Method compose collection of invocations
     * which should be analyzed in backward direction
     *
     * @param execCall {@link ExecutableCall}
     * @return {@link List<CtAbstractInvocation>}
     */
    private List<CtAbstractInvocation<?>> getBackwardInvocations(@NotNull ExecutableCall execCall) {
        // Only an ExecutableReturn whose parent is an InvocationCall yields a single invocation.
        // Any other call gives an empty Optional and the call-graph lookup below.
        Optional<? extends CtAbstractInvocation<?>> returnedInvocation = Optional.of(execCall)
                .filter(ExecutableReturn.class::isInstance)
                .map(IntermediateCallSite.class::cast)
                .map(IntermediateCallSite::getParent)
                .filter(InvocationCall.class::isInstance)
                .map(x -> (InvocationCall) x)
                .map(InvocationCall::get);

        // Fallback: all call-graph edges between the signature and the method, keeping only
        // invocation edges. The raw List casts bridge the wildcard element types.
        return (List) returnedInvocation
                .map(List::of)
                .orElseGet(() -> (List) callGraph.getEdgesBetween(execCall.getSignature(), execCall.getMethod()).stream()
                        .filter(InvocationEdge.class::isInstance)
                        .map(InvocationEdge.class::cast)
                        .map(InvocationEdge::getInvocation)
                        .collect(Collectors.toList()));
    }
}

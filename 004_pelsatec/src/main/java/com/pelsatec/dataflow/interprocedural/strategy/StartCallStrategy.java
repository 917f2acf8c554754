package com.pelsatec.dataflow.interprocedural.strategy;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.intermediate.Variable;
import com.pelsatec.dataflow.intermediate.VariableFactory;
import com.pelsatec.dataflow.interprocedural.StartCall;
import com.pelsatec.dataflow.taint.sink.Sink;
import com.pelsatec.dataflow.taint.sink.VariableSink;
import com.pelsatec.dataflow.taint.utils.Usage;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import spoon.reflect.declaration.CtElement;

/**
 * Implementation of {@link CallSiteStrategy} for {@link StartCall}
 */
public class StartCallStrategy extends CallSiteStrategy<StartCall> {

    private final Sink sink;

    /**
     * @param callSite {@link StartCall}
     */
    public StartCallStrategy(StartCall callSite, Sink sink) {
        super(callSite);
        this.sink = sink;
    }

    /**
     * Get sink element
     *
     * @return {@link List<CtElement>}
     */
    @Override
    public Collection<CtElement> getInitialElements() {
        // Exactly one starting element, in an immutable list. List.of rejects a null start
        // element.
        return List.of(getCallSite().getStartElement());
    }

    /**
     * Adds {@link Usage} to {@link DefUseChain} related to {@link Sink}
     *
     * @param initialUsages {@link Map} of {@link DefUseChain} to {@link Usage}
     */
    @Override
    public void prepareInitialUsages(Map<DefUseChain, Usage> initialUsages) {
        // Only variable sinks add usages. For any other sink the map is left unchanged.
        if (sink instanceof VariableSink) {
            VariableSink variableSink = (VariableSink) this.sink;
            Variable variable = VariableFactory.parseFromAst(sink.getSinkTreeElement());
            // Chains match by equality of their owner variable with the one parsed from the sink's
            // tree element. Every simple usage of the sink is added to each matching Usage in
            // place; map keys are untouched.
            initialUsages.entrySet().stream()
                    .filter(entry -> entry.getKey().getOwnerVariable().equals(variable))
                    .forEach(entry -> variableSink.getSimpleUsages()
                            .forEach(simpleUsage -> entry.getValue().addVariableAccess(simpleUsage)));
        }
    }
}

package com.pelsatec.dataflow.interprocedural.strategy;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.taint.utils.Usage;

import java.util.Collection;
import java.util.Map;

import spoon.reflect.declaration.CtElement;

/**
 * Abstract strategy used to perform start operations on defined {@link CallSite}
 *
 * @param <T> {@link CallSite}
 */
public abstract class CallSiteStrategy<T extends CallSite<?>> {

    /**
     * Fixed at construction and exposed to subclasses, which read it to choose where evaluation
     * starts. No null check is made here.
     */
    protected final T callSite;

    /**
     * @param callSite {@link CallSite}
     */
    protected CallSiteStrategy(T callSite) {
        this.callSite = callSite;
    }

    /**
     * Get the elements that the evaluation should start
     *
     * @return {@link Collection<CtElement>}
     */
    public abstract Collection<CtElement> getInitialElements();

    /**
     * Adds {@link Usage} to all of the root chains
     */
    public void prepareInitialUsages(Map<DefUseChain, Usage> initialUsages) {
    }

    /**
     * @return {@link T callSite}
     */
    public final T getCallSite() {
        return callSite;
    }
}

/*
 * Guice bindings for the call graph: CallGraph maps to a singleton CallGraphImpl, so the builder,
 * which casts its injected CallGraph to CallGraphImpl, fills the same graph other users read.
 */
package com.pelsatec.callgraph;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.pelsatec.callgraph.graph.CallGraph;
import com.pelsatec.callgraph.graph.CallGraphImpl;

/**
 * Module binding all classes relating to CallGraph
 */
public class CallGraphModule extends AbstractModule {
    @Override
    public void configure() {
        bind(CallGraph.class).to(CallGraphImpl.class).in(Singleton.class);
        bind(CallGraphBuilder.class).in(Singleton.class);
        bind(CallGraphProcessor.class).in(Singleton.class);
    }
}

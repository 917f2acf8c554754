package com.pelsatec.dataflow.defuse.chain;

import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * One edge object per pair of chain elements, shared by all chains built from one graph, so equal
 * chains hold the same edges. DefUseGraphBuilder clears it after each build.
 */
public class EdgeCollection {
    private static final EdgeCollection INSTANCE = new EdgeCollection();

    private final Map<Pair<ChainElement, ChainElement>, DefUseChainEdge> edges = new HashMap<>();

    public static EdgeCollection getInstance() {
        return INSTANCE;
    }

    public synchronized DefUseChainEdge getEdge(ChainElement source, ChainElement target) {
        return edges.computeIfAbsent(Pair.of(source, target), k -> new DefUseChainEdge());
    }

    public synchronized void clear() {
        edges.clear();
    }
}

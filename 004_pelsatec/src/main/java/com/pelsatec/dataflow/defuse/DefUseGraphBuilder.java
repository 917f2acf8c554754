/*
 * Builds a DefUseGraph from a control flow graph. It wraps each node in NodeMetaInfo, runs
 * DefUseChainBuildWalker over the graph, keeps the walker's result for getResult, and then empties
 * the shared EdgeCollection singleton.
 */
package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.defuse.chain.EdgeCollection;
import com.pelsatec.dataflow.defuse.chain.build.DefUseChainBuildWalker;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.HashMap;
import java.util.Map;

/*
    Класс для создания def-use графа.
 */
public class DefUseGraphBuilder {
    /**
     * Null until build is called; each call replaces it.
     */
    private DefUseGraph result;

    public void build(ControlFlowGraph cfg) {
        Map<ControlFlowNode, NodeMetaInfo> nodes = new HashMap<>();

        cfg.vertexSet().forEach(node -> nodes.put(node, new NodeMetaInfo(node)));

        DefUseChainBuildWalker walker = new DefUseChainBuildWalker(nodes);

        result = walker.process(cfg);

        // The singleton's edges are cleared after each build so they do not carry over into the
        // next graph.
        EdgeCollection.getInstance().clear();
    }

    public DefUseGraph getResult() {
        return result;
    }
}

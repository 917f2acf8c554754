/*
 * Builds def-use chains for one control-flow graph by reacting to the depth walker's enter and
 * exit events. On entering a node, the variables it reads extend the current chains and its writes
 * start new chain versions in a shared BuildingChainsBuffer. A snapshot of that buffer is then
 * stored in the node's meta info. On exit, chains that ended at the node are finished or stepped
 * back so that sibling branches continue from the right element. Reaching an already visited node
 * instead merges the stored subgraph.
 */
package com.pelsatec.dataflow.defuse.chain.build;

import com.pelsatec.dataflow.defuse.AbstractDepthWalker;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.DefUseScanner;
import com.pelsatec.dataflow.defuse.NodeMetaInfo;
import com.pelsatec.dataflow.defuse.NodeVariables;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.intermediate.Variable;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Defuse chain builder specific walker. It handles events from graph walker
 * and call the specific handler of builder
 *
 * @see BuildingChainsBuffer
 */
public class DefUseChainBuildWalker extends AbstractDepthWalker {

    private final Map<ControlFlowNode, NodeMetaInfo> nodes;
    /**
     * Collects chains as they are finished during the walk, plus the surviving latest versions at
     * the end.
     */
    private final DefUseGraph result = new DefUseGraph();

    private BuildingChainsBuffer buildingChainsBuffer;

    public DefUseChainBuildWalker(Map<ControlFlowNode, NodeMetaInfo> nodes) {
        this.nodes = nodes;
    }

    public DefUseGraph process(ControlFlowGraph cfg) {
        // The start element is taken from whichever vertex the graph's vertex set yields first.
        ChainElement startNode = nodes.get(cfg.vertexSet().iterator().next()).getChainElement();
        buildingChainsBuffer = new BuildingChainsBuffer(startNode, nodes);
        walk(cfg);
        // After the walk, the top (newest) builder of each variable still in the buffer adds its
        // chain to the result.
        buildingChainsBuffer.getVariables().stream()
                .map(x -> buildingChainsBuffer.get(x))
                .filter(Objects::nonNull)
                .forEach(builder -> result.addChain(builder.getResult()));
        return result;
    }

    @Override
    protected void onEnterNode() {
        ControlFlowNode currentNode = getCurrentNode();
        DefUseScanner scanner = new DefUseScanner();

        scanner.scan(currentNode.getStatement());
        NodeVariables vars = scanner.getResult();

        NodeMetaInfo nodeMetaInfo = nodes.get(currentNode);
        ChainElement element = nodeMetaInfo.getChainElement();

        // Reads are recorded before writes, so a value read and then overwritten in the same
        // statement still counts as a use of the old version.
        addReading(element, vars, vars.getNonImpactVariables());
        // Variables that this node also writes are skipped here, because they are handled as new
        // versions by addInitialization.
        addReading(element, vars, vars.getReadVariables());

        buildingChainsBuffer.addInitialization(element, vars);
        // The snapshot must be taken after the new versions are pushed, since later nodes compare
        // owner chains against it.
        nodeMetaInfo.addSnapshot(buildingChainsBuffer);
    }

    private void addReading(ChainElement element, NodeVariables allVariablesInNode, Set<Variable> variableSet) {
        variableSet.stream()
                .filter(variable -> !allVariablesInNode.containsWrite(variable))
                .forEach(variable -> buildingChainsBuffer.addUsing(variable, element));
    }

    @Override
    protected void onExitNode() {
        ControlFlowNode currentNode = getCurrentNode();
        // The copy of the variable set matters, because remove can drop keys from the buffer while
        // the loop runs.
        nodes.get(currentNode).saveInfoAboutLastAddedElements(nodes, getAllNextNodes());
        popOrStepBack(new HashSet<>(buildingChainsBuffer.getVariables()), nodes.get(currentNode).getChainElement());
    }

    /**
     * Only builders whose last added element is the exited node are touched. For example, a
     * builder tracking [S, A] that exits A steps back to [S], while a builder created at A holding
     * only [A] is popped, recorded as finished, and the previous version underneath is then
     * checked the same way.
     */
    private void popOrStepBack(Set<Variable> variables, ChainElement element) {
        for (Variable variable : variables) {
            SimpleDefUseChainBuilder defUseChainBuilder = buildingChainsBuffer.get(variable);
            if (defUseChainBuilder == null || defUseChainBuilder.getLastAddedElement() != element) {
                continue;
            }
            if (defUseChainBuilder.isEmpty()) {
                buildingChainsBuffer.remove(variable);
                result.addChain(defUseChainBuilder.getResult());
                defUseChainBuilder = buildingChainsBuffer.get(variable);
                if (defUseChainBuilder == null || defUseChainBuilder.getLastAddedElement() != element) {
                    continue;
                }
            }
            defUseChainBuilder.stepBack();
        }
    }

    /**
     * A revisited node is not rescanned; its stored meta info extends the current chains from the
     * subgraph it saved.
     */
    @Override
    protected void onEnterVisitedNode() {
        ControlFlowNode currentNode = getCurrentNode();
        nodes.get(currentNode).generateSubgraph(buildingChainsBuffer, result);
    }
}

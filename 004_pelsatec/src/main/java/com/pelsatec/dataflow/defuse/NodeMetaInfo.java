/*
 * Keeps per-node bookkeeping for building def-use chains over a control-flow graph: the chain
 * element made for the node, a per-variable snapshot of each chain builder's result and last added
 * element, and per variable the elements last added at or after this node. addSnapshot must run
 * first, since both other steps read the snapshot. saveInfoAboutLastAddedElements then fills
 * addedElements, partly from the communication nodes' infos. generateSubgraph finally hands those
 * elements to the buffer's builders along with the snapshot chain.
 */
package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.chain.DefUseChainImpl;
import com.pelsatec.dataflow.defuse.chain.build.BuildingChainsBuffer;
import com.pelsatec.dataflow.defuse.chain.build.SimpleDefUseChainBuilder;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.defuse.element.ChainElementFactory;
import com.pelsatec.dataflow.intermediate.Variable;

import fr.inria.controlflow.ControlFlowNode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class NodeMetaInfo {

    private final ControlFlowNode node;
    private final ChainElement chainElement;
    /**
     * Entry key is the builder's chain and value its last added element, both as they stood when
     * addSnapshot ran.
     */
    private final Map<Variable, Map.Entry<DefUseChainImpl, ChainElement>> snapshot = new HashMap<>();
    private final Map<Variable, Set<ChainElement>> addedElements = new HashMap<>();

    public NodeMetaInfo(ControlFlowNode node) {
        this.node = node;
        this.chainElement = ChainElementFactory.create(node);
    }


    @Nullable
    public Set<ChainElement> getLastAddedElements(Variable variable) {
        return addedElements.get(variable);
    }

    public ChainElement getChainElement() {
        return chainElement;
    }

    public DefUseChain getSnapshotChain(Variable variable) {
        // A variable without a snapshot yields the default entry's null key, so callers get null
        // rather than an exception.
        return snapshot.getOrDefault(variable, new AbstractMap.SimpleEntry<>(null, null)).getKey();
    }

    public void addSnapshot(BuildingChainsBuffer graph) {
        for (Variable variable : graph.getVariables()) {
            SimpleDefUseChainBuilder chain = graph.get(variable);

            snapshot.put(variable, new AbstractMap.SimpleEntry<>(
                chain.getResult(),
                chain.getLastAddedElement()));
        }
    }

    public void generateSubgraph(BuildingChainsBuffer graph, DefUseGraph currentGraph) {
        for (Variable variable : graph.getVariables()) {
            if (snapshot.containsKey(variable) && addedElements.containsKey(variable) && !addedElements.get(variable).isEmpty()
            ) {
                // The added set is copied into a new list for the builder, and a variable that the
                // buffer no longer maps to a builder is skipped.
                Optional.ofNullable(graph.get(variable))
                    .ifPresent(chain -> chain.addElementsFromOtherChain(
                        chain.getLastAddedElement(), snapshot.get(variable).getKey(), new ArrayList<>(addedElements.get(variable)), currentGraph));
            }
        }
    }

    /**
     * Every communication node needs an entry in metaInfoGraph, since the result of get is
     * dereferenced, and its sets are read as they stand, so those nodes should be processed first.
     * The snapshot's last element is also dereferenced and must be non-null.
     */
    public void saveInfoAboutLastAddedElements(Map<ControlFlowNode, NodeMetaInfo> metaInfoGraph, List<ControlFlowNode> communicationNodes) {
        for (Map.Entry<Variable, Map.Entry<DefUseChainImpl, ChainElement>> variableChainElementEntry : snapshot.entrySet()) {
            Map.Entry<DefUseChainImpl, ChainElement> valueFromSnapshot = variableChainElementEntry.getValue();

            // the last element stored in the snapshot belongs to this node
            if (valueFromSnapshot.getValue().getNode().equals(node)) {
                addedElements.put(variableChainElementEntry.getKey(), Set.of(valueFromSnapshot.getValue()));
            }
            // otherwise collect the last added elements of the next nodes
            else {
                Set<ChainElement> lastAddedNodes = new HashSet<>();
                communicationNodes.stream()
                    .map(metaInfoGraph::get)
                    .map(metaInfo -> metaInfo.getLastAddedElements(variableChainElementEntry.getKey()))
                    .filter(Objects::nonNull).forEach(lastAddedNodes::addAll);
                // An empty union stores no entry, so generateSubgraph later skips that variable.
                if (!lastAddedNodes.isEmpty()) {
                    addedElements.put(variableChainElementEntry.getKey(), lastAddedNodes);
                }
            }
        }
    }

}

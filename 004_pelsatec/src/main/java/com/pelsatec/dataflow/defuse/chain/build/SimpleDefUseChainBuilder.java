/*
 * Wraps one DefUseChainImpl while it is being built and tracks a trail of recently added elements,
 * so that each new vertex is linked from the element added before it. stepBack shortens the trail
 * when the walker leaves a node, so the next branch hangs off the right element.
 * addElementsFromOtherChain copies reachable parts of another chain and links finished chains that
 * start at the copied elements back to this one as a parent.
 */
package com.pelsatec.dataflow.defuse.chain.build;

import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.chain.DefUseChainEdge;
import com.pelsatec.dataflow.defuse.chain.DefUseChainImpl;
import com.pelsatec.dataflow.defuse.chain.EdgeCollection;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.intermediate.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtElement;

/**
 * A class that uses the specific methods of the builder
 * of DefUseChainBuilder core and manages the build.
 */
public class SimpleDefUseChainBuilder {

    /**
     * Edges come from one shared collection, so every builder gets its edge objects from the same
     * source.
     */
    private static final EdgeCollection edgeCollection = EdgeCollection.getInstance();

    private final DefUseChainImpl result;
    /**
     * Used as a stack: the first entry is the chain's start element and is never removed.
     */
    private final List<ChainElement> lastAddedElements = new ArrayList<>();

    public SimpleDefUseChainBuilder(Variable owner, ChainElement element, @Nullable CtElement defaultExpression) {
        lastAddedElements.add(element);
        result = new DefUseChainImpl(element, owner, defaultExpression);
    }

    public @NotNull DefUseChainImpl getResult() {
        return result;
    }

    /**
     * The element that the next addVertex call will link from.
     */
    public ChainElement getLastAddedElement() {
        return lastAddedElements.get(lastAddedElements.size() - 1);
    }

    /**
     * Removes the last added nodes from the list to maintain the necessary
     * concatenation with the elements that can be added from subgraph.
     */
    public void stepBack() {
        // Keeps the start element, so getLastAddedElement never fails on an empty list; with trail
        // [S, A, B], stepBack leaves [S, A], and a later addVertex(C) adds edge A→C.
        if (lastAddedElements.size() > 1) {
            lastAddedElements.remove(lastAddedElements.size() - 1);
        }
    }

    /**
     * True when only the start element remains, which the walker treats as the chain having
     * reached its end.
     */
    public boolean isEmpty() {
        return lastAddedElements.size() <= 1;
    }

    public void addVertex(ChainElement element) {
        // A vertex already in the chain is ignored entirely: no edge is added and the trail is
        // left unchanged.
        if (result.addVertex(element)) {
            ChainElement last = getLastAddedElement();
            DefUseChainEdge edge = edgeCollection.getEdge(last, element);
            result.addEdge(last, element, edge);
            lastAddedElements.add(element);
        }
    }

    /**
     * Addition of nodes and edges from other chains.
     * If new edges start from the CFG node of the old chain,
     * then it is taken as a dependency.
     * */
    public void addElementsFromOtherChain(ChainElement lastElement,
                                          DefUseChain other,
                                          List<ChainElement> vertexes,
                                          DefUseGraph completedChains) {
        // Only the given vertices that also appear in the other chain are linked directly from
        // lastElement; they form the first frontier.
        List<ChainElement> newVertexes = new ArrayList<>();
        vertexes.forEach(vertex -> {
            if (other.containsVertex(vertex)) {
                result.addVertex(vertex);
                result.addEdge(lastElement, vertex, edgeCollection.getEdge(lastElement, vertex));
                newVertexes.add(vertex);
                addParentToTargetChains(completedChains, vertex);
            }
        });
        vertexes = newVertexes;
        // Breadth-first copy: each round follows the other chain's edges whose source lies on the
        // same control-flow node as a frontier vertex.
        do {
            List<ChainElement> memory = new ArrayList<>();
            for (ChainElement currentVertex : vertexes) {
                other.edgeSet().stream()
                        .filter(edge -> ((Object) edge.getSource().getNode()).equals(currentVertex.getNode()))
                        .map(DefUseChainEdge::getTarget)
                        .forEach(target -> {
                            boolean addingResult = result.addVertex(target);
                            result.addEdge(currentVertex, target, edgeCollection.getEdge(currentVertex, target));
                            addParentToTargetChains(completedChains, target);
                            // Only targets that were new to this chain join the next frontier, so
                            // cycles in the other chain end the loop once nothing new is added;
                            // edges and parent links are still added for targets already present.
                            if (addingResult) {
                                memory.add(target);
                            }
                        });
            }
            vertexes = memory;
        } while (!vertexes.isEmpty());
    }

    /**
     * Every finished chain that begins at the given element receives this builder's chain as a
     * parent, so data flow is recorded across chains.
     */
    private void addParentToTargetChains(DefUseGraph completedChains, ChainElement start) {
        completedChains.getVariables().stream()
                .map(completedChains::getChains)
                .flatMap(Collection::stream)
                .filter(chain -> chain.getFirstChainElement().equals(start))
                .filter(DefUseChainImpl.class::isInstance)
                .map(DefUseChainImpl.class::cast)
                .forEach(chain -> chain.addParent(result));
    }

    /**
     * A missing builder is ignored, so callers can pass a lookup result that may be null.
     */
    public void addParent(@Nullable SimpleDefUseChainBuilder parentBuilder) {
        if (parentBuilder == null) {
            return;
        }
        result.addParent(parentBuilder.result);
    }

    public void addParents(@Nullable Collection<DefUseChain> parents) {
        if (parents == null) {
            return;
        }
        parents.forEach(result::addParent);
    }
}

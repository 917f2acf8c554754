/*
 * Performs an iterative depth-first walk over a control flow graph and calls the subclass hooks as
 * it enters, re-enters and leaves nodes. path acts as the stack. verifiedEdgeCounters runs
 * parallel to it and holds, for each stacked node, the index of the next successor to try. A
 * successor that is already on the path, such as a loop header, is replaced by those of its own
 * successors that are not on the path, so cycles are left rather than re-entered. A node reached a
 * second time gets onEnterVisitedNode and is popped without being expanded.
 */
package com.pelsatec.dataflow.defuse;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractDepthWalker {

    private final List<ControlFlowNode> path = new ArrayList<>();
    /**
     * Same length as path at all times; entry i is the count of successors of path[i] already
     * pushed.
     */
    private final List<Integer> verifiedEdgeCounters = new ArrayList<>();
    private ControlFlowNode currentNode = null;
    private final Set<ControlFlowNode> visitedNodes = new HashSet<>();

    private ControlFlowNode getLastVisitedNode() {
        return path.get(path.size() - 1);
    }

    private int getCountOfVerifiedEdges() {
        return verifiedEdgeCounters.get(verifiedEdgeCounters.size() - 1);
    }

    /**
     * Pops the top entry of both parallel stacks together.
     */
    private void removeFirst() {
        path.remove(path.size() - 1);
        verifiedEdgeCounters.remove(verifiedEdgeCounters.size() - 1);
    }

    private void addToPath(ControlFlowNode currentNode, int currentLevelDepth) {
        path.add(currentNode);
        verifiedEdgeCounters.add(currentLevelDepth);
    }

    public ControlFlowNode getCurrentNode() {
        return currentNode;
    }

    /*
        Добавляет в путь следующий непроверенный узел, если таковой имеется; иначе возвращает false
     */
    private boolean findNextNode() {
        // Successors are recomputed on each call. For a node with successors [A, B] and counter 1,
        // B is pushed and the counter becomes 2; the next call returns false.
        int notVerifiedEdgeIndex = getCountOfVerifiedEdges();
        List<ControlFlowNode> nextNodes = getAllNextNodes();
        if (notVerifiedEdgeIndex == nextNodes.size()) {
            return false;
        } else {
            ControlFlowNode newNode = nextNodes.get(notVerifiedEdgeIndex);
            // The current node's entry is replaced to store the advanced counter, then the child
            // is pushed with counter 0.
            removeFirst();
            addToPath(currentNode, notVerifiedEdgeIndex + 1);
            addToPath(newNode, 0);
            return true;
        }
    }

    //возвращает все следующие узлы; если обнаруживает цикл, то берет из него следующие узлы
    protected List<ControlFlowNode> getAllNextNodes() {
        List<ControlFlowNode> nextNodes = new ArrayList<>();
        for (ControlFlowNode nextNode : currentNode.next()) {
            // Expanding a node already on the path keeps the walk from cycling, because unboxLoop
            // drops every successor that is itself on the path.
            if (path.contains(nextNode)) {
                nextNodes.addAll(unboxLoop(nextNode));
            } else {
                nextNodes.add(nextNode);
            }
        }

        return nextNodes;
    }

    private List<ControlFlowNode> unboxLoop(ControlFlowNode loopNode) {
        return loopNode.next().stream()
                .filter(vertex -> !path.contains(vertex))
                .collect(Collectors.toList());
    }

    /**
     * Starts from whichever vertex the graph's vertex-set iterator yields first; an empty graph
     * makes next() throw.
     */
    protected final void walk(ControlFlowGraph graph) {
        ControlFlowNode startNode = graph.vertexSet().iterator().next();
        addToPath(startNode, 0);
        // True while the top node has just been pushed, and false when control returns to it after
        // a child is popped, so the enter hooks fire only on first arrival.
        boolean firstCheckFlag = true;
        do {
            currentNode = getLastVisitedNode();
            // A node reached again by another path is reported and popped at once; resetting the
            // flag lets the parent continue with its next successor.
            if (visitedNodes.contains(currentNode) && firstCheckFlag) {
                onEnterVisitedNode();
                removeFirst();
                firstCheckFlag = false;
            } else {
                if (firstCheckFlag) {
                    onEnterNode();
                    visitedNodes.add(currentNode);
                }
                firstCheckFlag = findNextNode();
                // With no successors left, the node is exited and popped; the flag stays false so
                // the parent is resumed, not re-entered.
                if (!firstCheckFlag) {
                    onExitNode();
                    removeFirst();
                }
            }

        } while (!path.isEmpty());
    }

    /*
       Вызывается при посещении нового узла
    */
    protected abstract void onEnterNode();

    /*
        Вызывается при выходе из узла, когда не осталось следующих необработанных
     */
    protected abstract void onExitNode();

    /*
        Вызывается при посещении узла, который уже был посещен ранее
     */
    protected abstract void onEnterVisitedNode();
}

/*
 * Answers whether one control flow node can reach another in a graph by walking successors depth
 * first. It uses an explicit stack instead of recursion, so a long chain of nodes does not deepen
 * the call stack.
 */
package com.pelsatec.dataflow.traversal;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Depth-first search for any path from one control flow node to another; a node reaches itself.
 */
public class DFSAnyPath {
    private final ControlFlowGraph graph;
    private final ControlFlowNode from;
    private final ControlFlowNode to;

    public DFSAnyPath(ControlFlowGraph graph, ControlFlowNode from, ControlFlowNode to) {
        this.graph = graph;
        this.from = from;
        this.to = to;
    }

    public boolean hasPath() {
        Set<ControlFlowNode> visited = new HashSet<>();
        Deque<ControlFlowNode> stack = new ArrayDeque<>();
        stack.push(from);
        while (!stack.isEmpty()) {
            ControlFlowNode node = stack.pop();
            // This is tested before the visited check, so from equal to to returns true at once.
            // The match uses reference equality, not equals.
            if (node == to) {
                return true;
            }
            // Each node is expanded at most once. A node not contained in the graph is not
            // expanded, so its successors are never followed, though it can still match to.
            if (visited.add(node) && graph.containsVertex(node)) {
                node.next().forEach(stack::push);
            }
        }
        return false;
    }
}

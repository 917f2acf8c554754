/*
 * Walks a def-use chain graph backwards, depth-first, using a stack seeded with the start element.
 * Each call to next pops an element. On that element's first visit, next pushes the sources of its
 * incoming edges that have not yet been visited. Every reachable predecessor is therefore expanded
 * without help from the caller.
 */
package com.pelsatec.dataflow.taint.iterator;

import com.pelsatec.dataflow.defuse.chain.DefUseChainEdge;
import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;

import org.jgrapht.Graph;
import org.jgrapht.traverse.AbstractGraphIterator;

public class SimpleDFSIterator extends AbstractGraphIterator<ChainElement, DefUseChainEdge> {

  private final Stack<ChainElement>              stack;
  private final Set<ChainElement> visited;

  public SimpleDFSIterator(Graph<ChainElement, DefUseChainEdge> graph, ChainElement startVertex) {
    super(graph);
    this.stack = new Stack<>();
    this.visited = Collections.newSetFromMap(new IdentityHashMap<>());
    stack.add(startVertex);
  }

  public boolean hasNext() {
    return !stack.isEmpty();
  }

  @Override
  public ChainElement next() {
    if (!hasNext()) {
      throw new NoSuchElementException("No more nodes to traverse.");
    }

    ChainElement current = stack.pop();

    // An element pushed more than once is returned again on each later pop but not expanded again,
    // so callers can see duplicates, while cycles still end.
    if (!visited.add(current)) {
      return current;
    }

    // Add all incoming neighbors of the current vertex to the stack
    for (DefUseChainEdge edge : graph.incomingEdgesOf(current)) {
      ChainElement neighbor = edge.getSource();
      if (!visited.contains(neighbor)) {
        stack.add(neighbor);
      }
    }

    return current;
  }
}

/*
 * Walks a def-use chain graph backwards, from a start element toward its defining elements, in
 * queue order. next only removes the head of the queue. Elements are added only when the caller
 * passes one to addIncomingOf, so the caller decides which branches get expanded.
 */
package com.pelsatec.dataflow.taint.iterator;

import com.pelsatec.dataflow.defuse.chain.DefUseChainEdge;
import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.traverse.AbstractGraphIterator;

/** breadth-first search graph iterator (also handles cycles), iterator on a reversed graph */
public class SimpleBFSIterator extends AbstractGraphIterator<ChainElement, DefUseChainEdge> {

  protected final Queue<ChainElement>            queue;
  protected final Set<ChainElement> visited;

  public SimpleBFSIterator(Graph<ChainElement, DefUseChainEdge> graph, ChainElement startVertex) {
    super(graph);
    this.queue = new LinkedList<>();
    this.visited = Collections.newSetFromMap(new IdentityHashMap<>());
    queue.add(startVertex);
  }

  @Override
  public boolean hasNext() {
    return !queue.isEmpty();
  }

  @Override
  public ChainElement next() {
    if (!hasNext()) {
      throw new NoSuchElementException("No more nodes to traverse.");
    }

    return queue.poll();
  }

  public void addIncomingOf(ChainElement chainElement) {
    // An element already expanded adds nothing a second time, which ends cycles. An element queued
    // by two parents before its own expansion is still returned twice by next.
    if (!visited.add(chainElement)) {
      return;
    }

    for (DefUseChainEdge edge : graph.incomingEdgesOf(chainElement)) {
      ChainElement neighbor = edge.getSource(); // for in-nodes
      if (!visited.contains(neighbor)) {
        queue.add(neighbor);
      }
    }
  }
}

/*
 * Describes the analysed graph: its start element, the edges and neighbours of each element, and
 * each edge's endpoints.
 */
package com.pelsatec.dataflow.base;

import java.util.Set;

public interface Worklist <ElementT, EdgeT> {
  ElementT start();

  Set<EdgeT> outgoingEdges(ElementT element);

  Set<EdgeT> incomingEdges(ElementT element);

  Set<ElementT> predecessors(ElementT element);

  Set<ElementT> successors(ElementT element);

  ElementT source(EdgeT edge);

  ElementT target(EdgeT edge);
}

/*
 * Adapts a ControlFlowGraph to the Worklist interface so a generic worklist algorithm can walk it
 * from the graph's entry node. Every query reads the graph at call time and keeps no state of its
 * own, so changes to the graph show up on the next call.
 */
package com.pelsatec.dataflow.base;

import fr.inria.controlflow.ControlFlowEdge;
import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ControlFlowWorklist implements Worklist<ControlFlowNode, ControlFlowEdge> {

  private final ControlFlowGraph graph;

  public ControlFlowWorklist(ControlFlowGraph graph) {
    this.graph = graph;
  }

  @Override
  public ControlFlowNode start() {
    return graph.getEntryNode();
  }

  @Override
  public Set<ControlFlowEdge> outgoingEdges(ControlFlowNode element) {
    return graph.outgoingEdgesOf(element);
  }

  @Override
  public Set<ControlFlowEdge> incomingEdges(ControlFlowNode element) {
    return graph.incomingEdgesOf(element);
  }

  /**
   * Predecessors are the source nodes of the incoming edges. The LinkedHashSet keeps edge order
   * and merges a node reached by two parallel edges into one entry.
   */
  @Override
  public Set<ControlFlowNode> predecessors(ControlFlowNode element) {
    return graph.incomingEdgesOf(element).stream().map(ControlFlowEdge::getSourceNode)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Override
  public Set<ControlFlowNode> successors(ControlFlowNode element) {
    return graph.outgoingEdgesOf(element).stream().map(ControlFlowEdge::getTargetNode)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Endpoints are looked up through the graph here, while predecessors and successors read them
   * from the edge objects.
   */
  @Override
  public ControlFlowNode source(ControlFlowEdge edge) {
    return graph.getEdgeSource(edge);
  }

  @Override
  public ControlFlowNode target(ControlFlowEdge edge) {
    return graph.getEdgeTarget(edge);
  }
}

/*
 * Restricts a ControlFlowWorklist to the edges not in a shared unreachable set. The set is shared
 * with the CCP transfer function, which removes edges from it during the run, so the worklist only
 * follows edges marked live so far, and the view grows as the analysis proceeds.
 */
package com.pelsatec.dataflow.ccp;

import com.pelsatec.dataflow.base.ControlFlowWorklist;

import fr.inria.controlflow.ControlFlowEdge;
import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class CcpWorklist extends ControlFlowWorklist {

  /**
   * The set is held by reference, not copied, which is what lets removals made elsewhere during
   * the run take effect here.
   */
  private final Set<ControlFlowEdge> unreachable;

  public CcpWorklist(ControlFlowGraph graph, Set<ControlFlowEdge> unreachable) {
    super(graph);
    this.unreachable = unreachable;
  }

  @Override
  public Set<ControlFlowEdge> outgoingEdges(ControlFlowNode element) {
    return super.outgoingEdges(element).stream()
        .filter(x -> !unreachable.contains(x))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Override
  public Set<ControlFlowEdge> incomingEdges(ControlFlowNode element) {
    return super.incomingEdges(element).stream()
        .filter(x -> !unreachable.contains(x))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Predecessors and successors go through the filtered edge methods, so neighbours reachable only
   * through hidden edges are left out. The base versions read the graph directly and would include
   * them.
   */
  @Override
  public Set<ControlFlowNode> predecessors(ControlFlowNode element) {
    return incomingEdges(element).stream().map(ControlFlowEdge::getSourceNode)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Override
  public Set<ControlFlowNode> successors(ControlFlowNode element) {
    return outgoingEdges(element).stream().map(ControlFlowEdge::getTargetNode)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }
}

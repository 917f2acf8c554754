/*
 * Pairs the per-node constant states from a CCP run with the control-flow graph. That graph is the
 * same object passed to the run, with its unreachable edges and orphaned nodes removed.
 */
package com.pelsatec.dataflow.ccp;

import com.pelsatec.dataflow.base.ConstantValue;
import com.pelsatec.dataflow.base.ContextState;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;

import java.util.Map;

public class CcpResult {

  private final ControlFlowGraph graph;
  private final Map<ControlFlowNode, ContextState<ConstantValue<Object>>> state;

  public Map<ControlFlowNode, ContextState<ConstantValue<Object>>> state() {
    return state;
  }

  public ControlFlowGraph graph() {
    return graph;
  }

  public CcpResult(Map<ControlFlowNode, ContextState<ConstantValue<Object>>> state, ControlFlowGraph graph) {
    this.state = state;
    this.graph = graph;
  }
}

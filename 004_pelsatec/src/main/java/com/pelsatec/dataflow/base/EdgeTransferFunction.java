/*
 * Computes, from an incoming state and a node, one outgoing state per edge.
 */
package com.pelsatec.dataflow.base;

import java.util.Map;

@FunctionalInterface
public interface EdgeTransferFunction
    <ValueT extends AbstractValue<ValueT>, ElementT, EdgeT> {

  Map<EdgeT, ContextState<ValueT>> apply(ContextState<ValueT> state, ElementT node);
}

/*
 * Computes the state after a node from the state before it.
 */
package com.pelsatec.dataflow.base;

@FunctionalInterface
public interface TransferFunction
  <ValueT extends AbstractValue<ValueT>, ElementT> {

  ContextState<ValueT> apply(ContextState<ValueT> state, ElementT node);

}

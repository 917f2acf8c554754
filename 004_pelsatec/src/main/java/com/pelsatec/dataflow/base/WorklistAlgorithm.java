/*
 * Runs a fixed-point iteration: it drains a FIFO queue seeded with the start element, handing each
 * element to the strategy, which may enqueue more.
 */
package com.pelsatec.dataflow.base;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class WorklistAlgorithm<ValueT extends AbstractValue<ValueT>, ElementT, EdgeT, StorageT> {
  private final WorklistStrategy<ValueT, ElementT, EdgeT, StorageT> strategy;

  public Map<StorageT, ContextState<ValueT>> run() {
    Queue<ElementT> worklist = new ArrayDeque<>();
    worklist.add(strategy.start());
    while (!worklist.isEmpty()) {
      ElementT next = worklist.poll();
      strategy.step(next, worklist);
    }

    // Returns the strategy's own map rather than a copy.
    return strategy.map();
  }
}

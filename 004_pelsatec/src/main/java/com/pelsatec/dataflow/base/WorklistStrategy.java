/*
 * Performs the per-element step of the worklist iteration and stores the resulting states, keyed
 * either by node or by edge. Each step joins the states stored under the element's incoming keys,
 * applies a transfer function, and joins the result into what was stored before. Downstream
 * elements are enqueued only when a stored state changed. NodeStorage keys states by node and
 * enqueues successors; EdgeStorage keys them by edge and enqueues each changed edge's target.
 */
package com.pelsatec.dataflow.base;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jspecify.annotations.Nullable;

@AllArgsConstructor
public abstract class WorklistStrategy
  <ValueT extends AbstractValue<ValueT>, ElementT, EdgeT, StorageT> {

  protected final Worklist<ElementT, EdgeT> worklist;

  @Getter
  protected final Map<StorageT, ContextState<ValueT>> map = new HashMap<>();

  public Map<StorageT, ContextState<ValueT>> map() {
    return map;
  }

  /**
   * Storage keys whose states feed into the given element.
   */
  protected abstract Set<StorageT> previous(ElementT current);
  protected abstract Set<StorageT> next(ElementT current);
  protected abstract ElementT target(StorageT storage);

  protected abstract void handleNext(ElementT current,
                                     Queue<ElementT> worklist,
                                     ContextState<ValueT> joined);

  protected ElementT start() {
    return worklist.start();
  }

  protected @Nullable ContextState<ValueT> context(StorageT current) {
    return map.get(current);
  }

  protected void put(StorageT current, ContextState<ValueT> value) {
    map.put(current, value);
  }

  public ContextState<ValueT> joinPrevious(ElementT current) {
    ContextState<ValueT> joined;

    Set<StorageT> pred = this.previous(current);
    // With zero or one key, a missing key or an unstored one gives an empty state, e.g. for the
    // start node before anything is stored.
    if (pred.size() <= 1) {
      joined = pred.stream()
          .findFirst()
          .map(map::get)
          .orElseGet(ContextState::new);

    } else {
      // Keys with no stored state yet are skipped, so a node reached from only one of two
      // predecessors sees only that one's state; if none is stored, the state is empty.
      joined = pred.stream()
          .map(map::get)
          .filter(Objects::nonNull)
          .reduce(ContextState::join)
          .orElseGet(ContextState::new);
    }

    return joined;
  }

  public void step(ElementT current, Queue<ElementT> worklist) {
    this.handleNext(current, worklist, joinPrevious(current));
  }

  public static class NodeStorage
      <ValueT extends AbstractValue<ValueT>, ElementT, EdgeT>
      extends WorklistStrategy<ValueT, ElementT, EdgeT, ElementT> {

    protected final TransferFunction<ValueT, ElementT> function;

    public NodeStorage(TransferFunction<ValueT, ElementT> function, Worklist<ElementT, EdgeT> worklist) {
      super(worklist);
      this.function = function;
    }

    @Override
    protected Set<ElementT> previous(ElementT current) {
      return worklist.predecessors(current);
    }

    @Override
    protected Set<ElementT> next(ElementT current) {
      return worklist.successors(current);
    }

    @Override
    protected ElementT target(ElementT current) {
      return current;
    }

    @Override
    protected void handleNext(ElementT current, Queue<ElementT> worklist, ContextState<ValueT> joined) {
      var modified = function.apply(joined, current);
      var old = context(current);
      // On a first visit the result is stored as is; later it is joined into the old state, e.g. x
      // = of(1) then x = of(2) becomes nac().
      var newValue = old == null ?
          modified :
          old.join(modified);

      // An unchanged state stops propagation here, which is what lets the queue drain.
      if (old != null && old.equals(newValue)) {
        return;
      }

      put(current, newValue);
      worklist.addAll(next(current));
    }
  }

  public static class EdgeStorage
      <ValueT extends AbstractValue<ValueT>, ElementT, EdgeT>
      extends WorklistStrategy<ValueT, ElementT, EdgeT, EdgeT> {

    protected final EdgeTransferFunction<ValueT, ElementT, EdgeT> function;

    public EdgeStorage(EdgeTransferFunction<ValueT, ElementT, EdgeT> function, Worklist<ElementT, EdgeT> worklist) {
      super(worklist);
      this.function = function;
    }

    @Override
    protected Set<EdgeT> previous(ElementT current) {
      return worklist.incomingEdges(current);
    }

    @Override
    protected Set<EdgeT> next(ElementT current) {
      return worklist.outgoingEdges(current);
    }

    @Override
    protected ElementT target(EdgeT current) {
      return worklist.target(current);
    }

    @Override
    protected void handleNext(ElementT current, Queue<ElementT> worklist, ContextState<ValueT> joined) {
      var map = function.apply(joined, current);
      // Only edges returned by the function are updated, and each one is handled independently.
      for (var next : map.keySet()) {
        var old = context(next);
        var modified = map.get(next);
        var newValue = old == null ? modified : old.join(modified);
        // Unchanged edges are skipped; a changed edge stores its joined state and queues its
        // target element.
        if (old != null && old.equals(newValue)) {
          continue;
        }

        put(next, newValue);
        var target = target(next);
        worklist.add(target);
      }
    }
  }

}

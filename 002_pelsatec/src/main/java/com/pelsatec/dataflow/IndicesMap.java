package com.pelsatec.dataflow;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtElement;

/**
 * Assigns numeric indices to elements (by identity) and resolves them back.
 * Indices of this map start after {@code start}; lower indices belong to the previous map.
 */
public class IndicesMap {
  /**
   * Keyed by identity, so equal but distinct elements get separate indices.
   */
  private final Map<CtElement, Integer> map = new IdentityHashMap<>(32);
  private final List<CtElement> list = new ArrayList<>();
  private final IndicesMap prev;
  private final long start;

  public IndicesMap(long start, IndicesMap prev) {
    this.start = start;
    this.prev = prev;
  }

  public void clear() {
    // start and prev are kept. Indices handed out earlier then resolve to null or to elements
    // registered later.
    map.clear();
    list.clear();
  }

  /**
   * Returns the index of the element, registering it on first use; 0 for null.
   */
  public long getExpressionIndex(CtElement e) {
    if (e == null) return 0;
    // Local positions are 1-based, so 0 can mean "not yet registered". With start = 100 the first
    // element gets 101, and a repeat lookup returns 101 again.
    int newIndex = list.size() + 1;
    int prevIndex = Optional.ofNullable(map.putIfAbsent(e, newIndex)).orElse(0);
    if (prevIndex == 0) {
      list.add(e);
      return newIndex + start;
    } else {
      return prevIndex + start;
    }
  }

  /**
   * Returns the element registered under the index, or null if there is none.
   */
  @Nullable
  public CtElement getExpressionByIndex(long idx) {
    if (idx == 0) return null;
    // Indices at or below start are resolved through the prev chain.
    if (idx <= start) return (prev == null) ? null : prev.getExpressionByIndex(idx);
    idx -= start;
    if (idx > list.size()) return null;
    // With start = 100, index 101 becomes local 1 and maps to list position 0.
    return list.get((int) idx - 1);
  }
}

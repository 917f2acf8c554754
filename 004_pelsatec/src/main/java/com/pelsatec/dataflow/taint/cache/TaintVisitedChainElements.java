/*
 * Records which (chain element, def-use chain) pairs a taint traversal has visited and,
 * separately, where traversal was stopped. The two histories are independent, so marking a pair in
 * one has no effect on queries against the other. Lookups use equals and hashCode of the elements
 * and chains.
 */
package com.pelsatec.dataflow.taint.cache;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class TaintVisitedChainElements {
  private final Map<ChainElement, Set<DefUseChain>> visitedHistory = new HashMap<>();
  private final Map<ChainElement, Set<DefUseChain>> stopTraversalPlace = new HashMap<>();

  public boolean isVisited(final ChainElement element, final DefUseChain chain) {
    return contains(visitedHistory, element, chain);
  }

  private boolean contains(final Map<ChainElement, Set<DefUseChain>> history,
                           final ChainElement element,
                           final DefUseChain chain) {
    // map turns a missing element into an empty Optional, so an unknown element yields false
    // instead of a null dereference.
    return Optional.of(history).map(h -> h.get(element)).filter(chains -> chains.contains(chain)).isPresent();
  }

  public void setVisited(final ChainElement element, final DefUseChain chain) {
    add(visitedHistory, element, chain);
  }

  private void add(final Map<ChainElement, Set<DefUseChain>> history,
                   final ChainElement element,
                   final DefUseChain chain) {
    // Adding the same pair twice changes nothing because chains are held in a set.
    history.computeIfAbsent(element, k -> new HashSet<>()).add(chain);
  }

  public boolean isStopTraversalPlace(final ChainElement element, final DefUseChain chain) {
    return contains(stopTraversalPlace, element, chain);
  }

  public void setStopTraversalPlace(final ChainElement element, final DefUseChain chain) {
    add(stopTraversalPlace, element, chain);
  }
}

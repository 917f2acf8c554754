/*
 * Keeps, for each owner variable, a map from fields to the def-use chains that are still tracked
 * for that field. setTarget adds chains, and only chains whose owner variable equals the field are
 * kept. stopTraverseIf and removeFieldChains then remove chains as traversal reaches chain
 * elements, and they delete fields and owners once nothing is left. doesVariableHaveFields
 * therefore reports true until an owner's last field is gone or removeVariable drops it.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.intermediate.Field;
import com.pelsatec.dataflow.intermediate.Variable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import spoon.reflect.code.CtBlock;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;

public class TargetFieldHolder {
  /**
   * Owner variable, then field, then chains; inner maps and sets are created on demand and may
   * hold empty sets until a removal method prunes them.
   */
  private final Map<Variable, Map<Field, Set<DefUseChain>>> fieldChainsForVariable = new HashMap<>();

  public void setTarget(Variable owner, Set<DefUseChain> targetVariablesChains, Field targetVariable) {
    // Both levels are created even when the filter keeps no chain, so a field can be registered
    // with an empty set and owner lookups succeed.
    fieldChainsForVariable.computeIfAbsent(owner, x -> new HashMap<>())
      .computeIfAbsent(targetVariable, x -> new HashSet<>())
      .addAll(
        targetVariablesChains.stream()
          .filter(chain -> chain.getOwnerVariable().equals(targetVariable))
          .collect(Collectors.toSet())
      );
  }

  public Set<Field> getTargetFieldsFor(Variable owner) {
    // Returns the inner map's live key set view, so later removals on this owner show through it.
    return fieldChainsForVariable.containsKey(owner) ? fieldChainsForVariable.get(owner).keySet()
        : Collections.emptySet();
  }

  /**
   * Drops the chains of the owner's fields matching the predicate at the given element, removes fields
   * left without chains and returns true if the owner has no fields left.
   */
  public boolean stopTraverseIf(Predicate<Field> stopTraversePredicate, Variable owner, ChainElement element) {
    // An owner with no entry, an empty field map or an element without an AST node leaves
    // everything untouched and yields false.
    Map<Field, Set<DefUseChain>> fields = fieldChainsForVariable.get(owner);

    if (fields == null || fields.isEmpty() || element.getElement() == null) {
      return false;
    }

    // An explicit iterator is used so fields can be dropped from the key set while looping without
    // a concurrent modification error.
    for (Iterator<Field> iterator = fields.keySet().iterator(); iterator.hasNext();) {
      Field field = iterator.next();

      if (stopTraversePredicate.test(field)) {
        Set<DefUseChain> chains = fields.get(field);

        // When no chain of the field passes through this element, its chains are discarded only if
        // the element sits directly in a block that is an executable's body; elsewhere they
        // survive.
        if (chains.stream().noneMatch(chain -> chain.containsVertex(element))) {
          CtElement parent = element.getElement().getParent();

          if (parent instanceof CtBlock && parent.getParent() instanceof CtExecutable) {
            chains.clear();
          }
        } else {
          // Otherwise only the chains through the element go, e.g. chains {c1, c2} with the
          // element on c1 leave {c2}, the field stays and the result is false.
          chains.removeIf(x -> x.containsVertex(element));
        }

        if (chains.isEmpty()) {
          iterator.remove();
        }
      }
    }

    // The owner entry is removed only here, once every field has been dropped.
    if (fields.isEmpty()) {
      fieldChainsForVariable.remove(owner);
      return true;
    }

    return false;
  }

  public boolean doesVariableHaveFields(Variable variable) {
    return fieldChainsForVariable.containsKey(variable);
  }

  public void removeVariable(Variable variable) {
    fieldChainsForVariable.remove(variable);
  }

  public void removeFieldChains(Variable owner, ChainElement element) {
    if (!fieldChainsForVariable.containsKey(owner)) return;

    Map<Field, Set<DefUseChain>> fields = fieldChainsForVariable.get(owner);

    // Chains are matched by identity of their first element, not by equality.
    fields.keySet().forEach(k -> fields.get(k).removeIf(chain -> chain.getFirstChainElement() == element));

    // Fields left with no chains are removed, and then every owner whose field map became empty,
    // including owners other than this one, is dropped as well.
    fields.keySet().removeIf(value -> fields.get(value).isEmpty());
    fieldChainsForVariable.keySet().removeIf(v -> fieldChainsForVariable.get(v).isEmpty());
  }
}

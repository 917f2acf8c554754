/*
 * Holds an immutable map from variables to abstract values, kept in a vavr HashMap. Every change
 * returns a new ContextState and leaves the receiver untouched. Joining two states joins their
 * values variable by variable, which is how predecessor states are merged and how old results are
 * combined with new ones.
 */
package com.pelsatec.dataflow.base;

import static lombok.AccessLevel.PRIVATE;

import io.vavr.collection.HashMap;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = PRIVATE)
@AllArgsConstructor(access = PRIVATE)
public class ContextState<ValueT extends AbstractValue<ValueT>> {

  private HashMap<LocalStore, ValueT> values;

  public ContextState() {
    values = HashMap.empty();
  }

  public boolean contains(LocalStore variable) {
    return values.containsKey(variable);
  }

  public Optional<ValueT> read(LocalStore variable) {
    return values.get(variable).toJavaOptional();
  }

  public Map<LocalStore, ValueT> values() {
    return values.toJavaMap();
  }

  /**
   * Returns the same instance when the variable already holds an equal value, so no new map is
   * built.
   */
  public ContextState<ValueT> update(LocalStore variable, ValueT value) {
    Optional<ValueT> existing = this.read(variable);
    if (existing.isPresent() && value.equals(existing.get())) {
      return this;
    } else {
      return new ContextState<>(values.put(variable, value));
    }
  }

  /**
   * Variables present in both maps have their values joined; those in only one map keep their
   * value.
   */
  public ContextState<ValueT> update(Map<LocalStore, ValueT> values) {
    return new ContextState<>(
        this.values.merge(HashMap.ofAll(values), ValueT::join)
    );
  }

  public ContextState<ValueT> join(ContextState<ValueT> env) {
    // Joining a state with itself yields itself, skipping the merge.
    if (env == this) {
      return this;
    }

    HashMap<LocalStore, ValueT> merged = values.merge(env.values, ValueT::join);
    return new ContextState<>(merged);
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ContextState)) {
      return false;
    }

    ContextState<? extends AbstractValue<?>> edgeState = ( ContextState<? extends AbstractValue<?>> ) o;
    return this.values.equals(edgeState.values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }
}

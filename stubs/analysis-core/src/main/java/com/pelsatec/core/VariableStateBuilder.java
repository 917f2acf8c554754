package com.pelsatec.core;

/**
 * Stand-in for the analysis-core builder of variable states. The engine knows no values, so a
 * built state is the state the builder started from.
 */
public class VariableStateBuilder {
  private final VariableState state;

  public VariableStateBuilder(Pool pool, VariableState state) {
    this.state = state == null ? new VariableState(0) : state;
  }

  public VariableStateBuilder setValue(VirtualValue value) {
    return this;
  }

  public VariableState build() {
    return state;
  }
}

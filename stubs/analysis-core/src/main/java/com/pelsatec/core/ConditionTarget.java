package com.pelsatec.core;

/**
 * Stand-in for the analysis-core factory of condition targets; it joins empty sets into an empty
 * set.
 */
public class ConditionTarget {
  public static ConditionTargets from(ConditionTargets left, ConditionTargets right) {
    return new ConditionTargets();
  }

  public static ConditionTargets from(ConditionTargets left, ConditionTargets right, boolean precise) {
    return new ConditionTargets();
  }

  public static ConditionTargets from(Variable variable, VirtualValue value, Type type, boolean precise) {
    return new ConditionTargets();
  }
}

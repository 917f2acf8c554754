package com.pelsatec.core;

/**
 * Stand-in for the analysis-core set of variables that a condition narrows; the engine narrows
 * none, so every set is empty.
 */
public class ConditionTargets {
  public ConditionTargets() {
  }
}

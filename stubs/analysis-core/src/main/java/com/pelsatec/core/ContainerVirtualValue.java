package com.pelsatec.core;

/**
 * Stand-in for the analysis-core abstract container value; its emptiness is unknown.
 */
public class ContainerVirtualValue {
  public Tribool isEmptyContainer() {
    return Tribool.Indeterminate;
  }
}

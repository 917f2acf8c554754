package com.pelsatec.core;

/**
 * Stand-in for an argument of an analysis-core call context; the contract used none.
 */
public class ContextArgument {
  public boolean getUsed() {
    return false;
  }

  public long getTree() {
    return 0;
  }
}

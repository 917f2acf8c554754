package com.pelsatec.core;

/**
 * Stand-in for the collection argument of an analysis-core annotation; none (-1).
 */
public class CollectionArgument {
  public int getIndex() {
    return -1;
  }

  public TypeCollectionArg getType() {
    return TypeCollectionArg.None;
  }
}

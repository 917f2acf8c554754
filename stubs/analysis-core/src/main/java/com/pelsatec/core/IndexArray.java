package com.pelsatec.core;

/**
 * Stand-in for the analysis-core list of expression indices along an interprocedural path; the
 * engine records no path.
 */
public class IndexArray {
  public int size() {
    return 0;
  }

  public long get(int i) {
    throw new IndexOutOfBoundsException("Index: " + i + ", Size: 0");
  }
}

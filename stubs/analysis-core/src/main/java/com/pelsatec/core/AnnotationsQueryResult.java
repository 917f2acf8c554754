package com.pelsatec.core;

/**
 * Stand-in for the candidates an analysis-core annotation lookup finds; always none.
 */
public class AnnotationsQueryResult {
  public boolean isEmpty() {
    return true;
  }
}

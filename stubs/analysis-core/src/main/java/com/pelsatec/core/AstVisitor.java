package com.pelsatec.core;

/**
 * Stand-in for the analysis-core callback that evaluates an expression for the engine.
 */
public abstract class AstVisitor {
  public abstract Value visit();
}

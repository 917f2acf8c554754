/*
 * A single-instance no-op cache: every add, merge, clear, lock and unlock call is ignored, each
 * getter returns an empty immutable set, and hasAnyInfo is always false. Code that receives it
 * from DummyTaintByMethodCache records nothing and always sees an empty cache.
 */
package com.pelsatec.dataflow.taint.cache.expression;

import java.util.Set;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtParameterReference;

public enum DummyTaintByExpressionCache implements TaintByExpressionCache {
  INSTANCE;

  @Override
  public void lock() {}

  @Override
  public void unlock() {}

  @Override
  public void addOutgoingParameter(CtParameterReference<?> parameter) {}

  @Override
  public Set<CtParameterReference<?>> getOutgoingParameters() {
    return Set.of();
  }

  @Override
  public void addSource(CtElement element) {}

  @Override
  public Set<CtElement> getSources() {
    return Set.of();
  }

  @Override
  public void addConnection(CtAbstractInvocation<?> invocation) {

  }

  @Override
  public Set<CtAbstractInvocation<?>> getConnections() {
    return Set.of();
  }

  @Override
  public boolean hasAnyInfo() {
    return false;
  }

  @Override
  public void addAll(TaintByExpressionCache another) {}

  @Override
  public void clear() {}
}

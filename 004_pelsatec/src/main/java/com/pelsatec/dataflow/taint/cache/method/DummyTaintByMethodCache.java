/*
 * A single-instance method cache that returns the shared no-op expression cache for every element,
 * so nothing is stored. DefaultTaintByRuleCache falls back to it.
 */
package com.pelsatec.dataflow.taint.cache.method;

import com.google.errorprone.annotations.ThreadSafe;
import com.pelsatec.dataflow.taint.cache.expression.DummyTaintByExpressionCache;
import com.pelsatec.dataflow.taint.cache.expression.TaintByExpressionCache;

import spoon.reflect.declaration.CtElement;

@ThreadSafe
public enum DummyTaintByMethodCache implements TaintByMethodCache {
  INSTANCE;

  @Override
  public TaintByExpressionCache byElement(CtElement expression) {
    return DummyTaintByExpressionCache.INSTANCE;
  }
}

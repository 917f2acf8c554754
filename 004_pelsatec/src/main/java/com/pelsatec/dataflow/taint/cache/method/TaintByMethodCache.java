/*
 * Contract for looking up the per-element expression cache within one method's taint cache.
 */
package com.pelsatec.dataflow.taint.cache.method;

import com.google.errorprone.annotations.ThreadSafe;
import com.pelsatec.dataflow.taint.cache.expression.TaintByExpressionCache;

import spoon.reflect.declaration.CtElement;

@ThreadSafe
public interface TaintByMethodCache {
  TaintByExpressionCache byElement(CtElement expression);
}

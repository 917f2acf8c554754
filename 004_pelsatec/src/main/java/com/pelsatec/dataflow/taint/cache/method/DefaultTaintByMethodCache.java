/*
 * Maps each element, by identity, to its own expression cache, created from the injected provider
 * the first time that element is requested. Collections.synchronizedMap serializes computeIfAbsent
 * across threads.
 */
package com.pelsatec.dataflow.taint.cache.method;

import com.google.errorprone.annotations.ThreadSafe;
import com.pelsatec.dataflow.taint.cache.expression.TaintByExpressionCache;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import spoon.reflect.declaration.CtElement;

@ThreadSafe
public class DefaultTaintByMethodCache implements TaintByMethodCache {

  private final Map<CtElement, TaintByExpressionCache> cacheByExpression = Collections.synchronizedMap(new IdentityHashMap<>());
  private final Provider<TaintByExpressionCache> byExpressionCacheProvider;

  @Inject
  public DefaultTaintByMethodCache(Provider<TaintByExpressionCache> byExpressionCacheProvider) {
    this.byExpressionCacheProvider = byExpressionCacheProvider;
  }

  @Override
  public TaintByExpressionCache byElement(CtElement expression) {
    // Later calls for the same element object return the same cache instance, so data recorded
    // there is shared.
    return cacheByExpression.computeIfAbsent(expression, e -> byExpressionCacheProvider.get());
  }
}

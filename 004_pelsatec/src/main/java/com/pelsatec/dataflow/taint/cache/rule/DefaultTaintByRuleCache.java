/*
 * Keeps one method cache per method signature, created lazily from the injected provider and
 * stored in a ConcurrentHashMap, so concurrent callers share one instance per key. Executables for
 * which MethodSignature.of yields null all get the no-op method cache, so nothing from them is
 * kept.
 */
package com.pelsatec.dataflow.taint.cache.rule;

import com.google.errorprone.annotations.ThreadSafe;
import com.pelsatec.callgraph.util.MethodSignature;
import com.pelsatec.dataflow.taint.cache.method.DummyTaintByMethodCache;
import com.pelsatec.dataflow.taint.cache.method.TaintByMethodCache;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtExecutable;

@ThreadSafe
public class DefaultTaintByRuleCache implements TaintByRuleCache {

  private final Map<MethodSignature, TaintByMethodCache> cacheByMethod = new ConcurrentHashMap<>();
  private final Provider<TaintByMethodCache> byMethodCacheProvider;

  @Inject
  public DefaultTaintByRuleCache(Provider<TaintByMethodCache> byMethodCacheProvider) {
    this.byMethodCacheProvider = byMethodCacheProvider;
  }

  @Override
  @NotNull
  public TaintByMethodCache byMethod(CtExecutable<?> executable) {
    MethodSignature signature = MethodSignature.of(executable);

    // computeIfAbsent runs the provider at most once per key, so a stored method cache is never
    // replaced.
    return signature == null ? DummyTaintByMethodCache.INSTANCE :
      cacheByMethod.computeIfAbsent(signature, c -> byMethodCacheProvider.get());
  }
}

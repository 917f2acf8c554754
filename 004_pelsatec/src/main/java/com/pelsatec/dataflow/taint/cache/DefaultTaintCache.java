/*
 * Gives out one rule-level taint cache per rule class, creating each lazily through an injected
 * provider and keeping it in a concurrent map so all threads share it.
 */
package com.pelsatec.dataflow.taint.cache;

import com.google.errorprone.annotations.ThreadSafe;
import com.pelsatec.dataflow.taint.cache.rule.TaintByRuleCache;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

@ThreadSafe
public class DefaultTaintCache implements TaintCache {
  private final Map<Class<?>, TaintByRuleCache> cacheByClass = new ConcurrentHashMap<>();
  private final Provider<TaintByRuleCache> byRuleCacheProvider;

  @Inject
  public DefaultTaintCache(final Provider<TaintByRuleCache> byRuleCacheProvider) {
    this.byRuleCacheProvider = byRuleCacheProvider;
  }

  @NotNull
  @Override
  public TaintByRuleCache byRule(final Class<?> ruleClass) {
    // computeIfAbsent on the concurrent map is atomic, so concurrent first calls for the same
    // class get one instance; each distinct class gets a fresh provider instance.
    return cacheByClass.computeIfAbsent(ruleClass, k -> byRuleCacheProvider.get());
  }
}

package com.pelsatec.dataflow.taint.cache.rule;

import com.pelsatec.dataflow.taint.cache.method.TaintByMethodCache;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtExecutable;

/**
 * Finds the method cache for one rule; byMethod never returns null.
 */
public interface TaintByRuleCache {
  /**
   * get cache for definite rule by method where it occurs
   * @return method cache, never {@code null}
   * */
  @NotNull TaintByMethodCache byMethod(CtExecutable<?> executable);
}

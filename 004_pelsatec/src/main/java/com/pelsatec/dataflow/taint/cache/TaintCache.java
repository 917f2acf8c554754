/*
 * Interface that looks up the taint cache for a rule class, annotated as never returning null.
 */
package com.pelsatec.dataflow.taint.cache;

import com.pelsatec.dataflow.taint.cache.rule.TaintByRuleCache;

import org.jetbrains.annotations.NotNull;

public interface TaintCache {
  @NotNull
  TaintByRuleCache byRule(final Class<?> ruleClass);
}

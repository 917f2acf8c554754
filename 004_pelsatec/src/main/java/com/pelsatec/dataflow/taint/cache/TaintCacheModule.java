/*
 * Guice wiring for the taint caches. Only the top-level TaintCache is a singleton. The rule,
 * method and expression caches are unscoped, so each request yields a new instance, which
 * DefaultTaintCache's provider relies on to give each rule class a separate cache.
 */
package com.pelsatec.dataflow.taint.cache;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.pelsatec.dataflow.taint.cache.expression.SynchronizedTaintByExpressionCache;
import com.pelsatec.dataflow.taint.cache.expression.TaintByExpressionCache;
import com.pelsatec.dataflow.taint.cache.method.DefaultTaintByMethodCache;
import com.pelsatec.dataflow.taint.cache.method.TaintByMethodCache;
import com.pelsatec.dataflow.taint.cache.rule.DefaultTaintByRuleCache;
import com.pelsatec.dataflow.taint.cache.rule.TaintByRuleCache;

public class TaintCacheModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(TaintCache.class).to(DefaultTaintCache.class).in(Singleton.class);
    bind(TaintByRuleCache.class).to(DefaultTaintByRuleCache.class);
    bind(TaintByMethodCache.class).to(DefaultTaintByMethodCache.class);
    // Injected expression caches use the synchronized implementation, unlike the controller's own
    // collected cache, which it constructs directly.
    bind(TaintByExpressionCache.class).to(SynchronizedTaintByExpressionCache.class);
  }
}

/*
 * Drives a rule's taint cache while one method is analysed: setCurrentMethod selects that method's
 * cache, setCurrentElement selects and locks an element's cache, and the add calls record into it.
 * collectFromCurrentExpression merges that cache into a per-method collection, which the getters
 * expose. removeCurrentExpression unlocks the cache and puts the dummy back. Dummy caches stand in
 * before any method or element is set.
 */
package com.pelsatec.dataflow.taint.cache;

import com.pelsatec.dataflow.interprocedural.InvocationCall;
import com.pelsatec.dataflow.taint.cache.expression.DefaultTaintByExpressionCache;
import com.pelsatec.dataflow.taint.cache.expression.DummyTaintByExpressionCache;
import com.pelsatec.dataflow.taint.cache.expression.TaintByExpressionCache;
import com.pelsatec.dataflow.taint.cache.method.DummyTaintByMethodCache;
import com.pelsatec.dataflow.taint.cache.method.TaintByMethodCache;
import com.pelsatec.dataflow.taint.cache.rule.TaintByRuleCache;

import java.util.Set;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtParameterReference;

public class TaintCacheController {
  private final TaintByRuleCache currentRule;
  /**
   * Plain default expression cache created here rather than injected; it accumulates results for
   * the current method only.
   */
  private final TaintByExpressionCache collected;

  private TaintByMethodCache currentMethod;
  private TaintByExpressionCache currentExpression;

  public TaintCacheController(final TaintByRuleCache rule) {
    this.currentRule = rule;
    this.collected = new DefaultTaintByExpressionCache();
    this.currentMethod = DummyTaintByMethodCache.INSTANCE;
    this.currentExpression = DummyTaintByExpressionCache.INSTANCE;
  }

  public void setCurrentMethod(final CtExecutable<?> executable) {
    // Unlocks any element still selected, so a lock does not survive into the next method.
    removeCurrentExpression();
    this.currentMethod = currentRule.byMethod(executable);
    // Earlier method results are discarded, so getters only report what was collected since this
    // call.
    collected.clear();
  }

  public void setCurrentElement(final CtElement expression) {
    // Draws from the current method's cache, so setCurrentMethod must come first; with the dummy
    // method cache the element cache comes from the dummy.
    currentExpression = currentMethod.byElement(expression);
    // Stays locked until removeCurrentExpression or the next setCurrentMethod releases it.
    currentExpression.lock();
  }

  public void removeCurrentExpression() {
    currentExpression.unlock();
    currentExpression = DummyTaintByExpressionCache.INSTANCE;
  }

  public void addConnection(final InvocationCall callSite) {
    currentExpression.addConnection(callSite.get());
  }

  public void addOutgoingParameter(final CtParameterReference<?> outgoingParameter, final CtExecutable<?> executable) {
    final TaintByMethodCache methodCache = currentRule.byMethod(executable);
    // Identity comparison: the parameter is recorded only when it belongs to the method now under
    // analysis, and parameters of other executables are ignored.
    if (methodCache == currentMethod) {
      currentExpression.addOutgoingParameter(outgoingParameter);
    }
  }

  public void addSource(final CtElement source) {
    currentExpression.addSource(source);
  }

  public boolean hasAnyInfo() {
    return currentExpression.hasAnyInfo();
  }

  public void collectFromCurrentExpression() {
    collected.addAll(currentExpression);
  }

  public Set<CtElement> getCollectedSources() {
    return collected.getSources();
  }

  public Set<CtParameterReference<?>> getCollectedParameters() {
    return collected.getOutgoingParameters();
  }

  public Set<CtAbstractInvocation<?>> getCollectedConnections() {
    return collected.getConnections();
  }
}

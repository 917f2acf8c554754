/*
 * Collects three identity-based sets for one expression during taint traversal: source elements,
 * outgoing parameter references and connected invocations. Callers add entries, read them back as
 * unmodifiable views, merge another cache with addAll, or empty all three with clear. Lock and
 * unlock do nothing here, so this class gives no protection against concurrent use.
 */
package com.pelsatec.dataflow.taint.cache.expression;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtParameterReference;

public class DefaultTaintByExpressionCache implements TaintByExpressionCache {

  /**
   * Identity sets keep two distinct elements even when they are equal(), and store the same
   * element added twice only once.
   */
  private final Set<CtElement>           sources                = Collections.newSetFromMap(new IdentityHashMap<>());
  private final Set<CtParameterReference<?>> outgoingParameters = Collections.newSetFromMap(new IdentityHashMap<>());
  private final Set<CtAbstractInvocation<?>> connectedInvocations = Collections.newSetFromMap(new IdentityHashMap<>());

  @Override
  public void addOutgoingParameter(CtParameterReference<?> parameter) {
    outgoingParameters.add(parameter);
  }

  @Override
  public Set<CtParameterReference<?>> getOutgoingParameters() {
    // The unmodifiable set is a live view, not a copy, so it shows later additions and clears.
    return Collections.unmodifiableSet(outgoingParameters);
  }

  @Override
  public void addSource(CtElement element) {
    sources.add(element);
  }

  @Override
  public Set<CtElement> getSources() {
    return Collections.unmodifiableSet(sources);
  }

  @Override
  public void addConnection(CtAbstractInvocation<?> invocation) {
    connectedInvocations.add(invocation);
  }

  @Override
  public Set<CtAbstractInvocation<?>> getConnections() {
    return Collections.unmodifiableSet(connectedInvocations);
  }

  @Override
  public boolean hasAnyInfo() {
    return !sources.isEmpty() || !outgoingParameters.isEmpty() || !connectedInvocations.isEmpty();
  }

  @Override
  public void addAll(TaintByExpressionCache another) {
    // The other cache is read only through its getters, so a synchronized one must also be locked
    // by the calling thread.
    sources.addAll(another.getSources());
    outgoingParameters.addAll(another.getOutgoingParameters());
    connectedInvocations.addAll(another.getConnections());
  }

  @Override
  public void clear() {
    sources.clear();
    outgoingParameters.clear();
    connectedInvocations.clear();
  }

  /** Default implementation doesn't need any locking ceremony */
  @Override
  public void lock() {}

  /** Default implementation doesn't need any locking ceremony */
  @Override
  public void unlock() {}
}

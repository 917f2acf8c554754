/*
 * Adds a reentrant lock that callers must take themselves around the default cache's set
 * operations. lock acquires it before delegating, and unlock releases it after. Every data method
 * first checks that the calling thread holds the lock and throws ConcurrentModificationException
 * if not, rather than acquiring it. A thread must therefore bracket its work as lock, then adds,
 * reads or merges, then unlock.
 */
package com.pelsatec.dataflow.taint.cache.expression;

import java.util.ConcurrentModificationException;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtParameterReference;

public class SynchronizedTaintByExpressionCache extends DefaultTaintByExpressionCache {

  /**
   * Reentrant, so the same thread may call lock more than once; the lock stays held until unlock
   * has been called the same number of times.
   */
  private final ReentrantLock lock = new ReentrantLock();

  @Override
  public void lock() {
    lock.lock();
    super.lock();
  }

  @Override
  public void unlock() {
    super.unlock();
    lock.unlock();
  }

  @Override
  public void addOutgoingParameter(CtParameterReference<?> parameter) {
    assertLockedByCurrentThread();
    super.addOutgoingParameter(parameter);
  }

  @Override
  public Set<CtParameterReference<?>> getOutgoingParameters() {
    assertLockedByCurrentThread();
    return super.getOutgoingParameters();
  }

  @Override
  public void addSource(CtElement element) {
    assertLockedByCurrentThread();
    super.addSource(element);
  }

  @Override
  public Set<CtElement> getSources() {
    assertLockedByCurrentThread();
    return super.getSources();
  }

  @Override
  public void addConnection(CtAbstractInvocation<?> invocation) {
    assertLockedByCurrentThread();
    super.addConnection(invocation);
  }

  @Override
  public Set<CtAbstractInvocation<?>> getConnections() {
    assertLockedByCurrentThread();
    return super.getConnections();
  }

  @Override
  public boolean hasAnyInfo() {
    assertLockedByCurrentThread();
    return super.hasAnyInfo();
  }

  @Override
  public void addAll(TaintByExpressionCache another) {
    assertLockedByCurrentThread();
    // Only this cache's lock is checked. The other cache is read through its own getters, so if it
    // is synchronized this thread must hold its lock too.
    super.addAll(another);
  }

  @Override
  public void clear() {
    assertLockedByCurrentThread();
    super.clear();
  }

  private void assertLockedByCurrentThread() {
    if (!lock.isHeldByCurrentThread()) {
      throw new ConcurrentModificationException("This cache is not locked by " + Thread.currentThread() + ", but is yse to use it");
    }
  }
}

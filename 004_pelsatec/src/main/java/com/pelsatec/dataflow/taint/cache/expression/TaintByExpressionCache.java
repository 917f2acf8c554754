package com.pelsatec.dataflow.taint.cache.expression;

import java.util.Set;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtParameterReference;

/**
 * Taint facts for one expression: its sources, outgoing parameters and connected invocations. Some
 * implementations throw when used outside lock.
 */
public interface TaintByExpressionCache {

  /** use only under {@link #lock} */
  void addOutgoingParameter(CtParameterReference<?> parameter);

  /** use only under {@link #lock} */
  void addSource(CtElement element);

  /** use only under {@link #lock} */
  void addConnection(CtAbstractInvocation<?> invocation);

  /** use only under {@link #lock} */
  Set<CtParameterReference<?>> getOutgoingParameters();

  /** use only under {@link #lock} */
  Set<CtElement> getSources();

  /** use only under {@link #lock} */
  Set<CtAbstractInvocation<?>> getConnections();

  /** use only under {@link #lock} */
  boolean hasAnyInfo();

  /**
   * append info for traversal
   * use only under {@link #lock}
   * */
  void addAll(TaintByExpressionCache another);


  /**
   * clear info, can be used in DFS algorithm
   * use only under {@link #lock}
   * */
  void clear();

  /**
   * Pair each call with unlock(), ideally in a finally block, or the lock stays held.
   */
  void lock();

  void unlock();
}

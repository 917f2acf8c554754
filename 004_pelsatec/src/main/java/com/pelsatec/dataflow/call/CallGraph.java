/*
 * Query side of a call graph whose vertices are method signatures: callers or callees are returned
 * as executables for a call site or executable, while edge queries by signature return the call
 * edges between, out of or into them.
 */
package com.pelsatec.dataflow.call;

import com.pelsatec.dataflow.graph.SimpleEdge;

import java.util.Set;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtExecutable;

public interface CallGraph {
  Set<CtExecutable<?>> getCallers(CtInvocation<?> invocation);

  Set<CtExecutable<?>> getCallers(CtExecutable<?> executable);

  Set<CtExecutable<?>> getCalls(CtInvocation<?> invocation);

  Set<CtExecutable<?>> getCalls(CtExecutable<?> executable);

  Set<SimpleEdge.Call> getEdgesBetween(MethodSignature source, MethodSignature target);

  Set<SimpleEdge.Call> getOutgoingEdges(MethodSignature source);

  Set<SimpleEdge.Call> getIncomingEdges(MethodSignature source);
}

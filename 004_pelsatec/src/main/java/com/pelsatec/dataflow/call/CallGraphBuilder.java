/*
 * Fills a shared call graph one executable at a time: each buildCallGraph call adds the
 * executable's signature as a vertex, then an edge to the signature of every invocation found in
 * its body. Calls into java.* types and CtNewClass expressions are left out. The graph given to
 * the constructor must be a CallGraphImpl, because the constructor casts it. Repeated calls add to
 * the same graph, so building every executable of a model yields the whole graph.
 */
package com.pelsatec.dataflow.call;

import com.pelsatec.dataflow.graph.InvocationEdge;

import java.util.List;
import java.util.Optional;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.visitor.filter.TypeFilter;

public class CallGraphBuilder {
  private CallGraphImpl callGraph;

  public CallGraphBuilder(CallGraph callGraph) {
    this.callGraph = (CallGraphImpl) callGraph;
  }

  /**
   * Empty constructors get no vertex at all, while executables without a body, such as abstract
   * methods, get a vertex but no outgoing edges.
   */
  public void buildCallGraph(CtExecutable<?> exe, MethodSignature signature) {
    if (isEmptyConstructor(exe)) {
      return;
    }
    callGraph.addVertex(signature);
    if (exe.getBody() == null) {
      return;
    }
    // getElements scans the whole body at any depth, so calls nested inside lambdas in this body
    // are recorded as edges of this executable.
    List<CtAbstractInvocation<?>> invocationList = exe.getBody().getElements(new TypeFilter<>(CtAbstractInvocation.class));
    for(CtAbstractInvocation<?> inv: invocationList) {
      // Only plain invocations with a non-null target are tested against java.* here; calls
      // without a target reach the qualified-name filter below instead.
      if (!(inv instanceof CtNewClass) && !(inv instanceof CtInvocation && ((CtInvocation) inv).getTarget() != null && isStandardJavaPackage((CtInvocation) inv))) {
        MethodSignature invType = MethodSignature.of(inv);
        // A null signature means the invocation's executable has no declaring type, and such calls
        // are dropped. Each kept call site gets its own edge, so two calls from m to n give two
        // parallel edges.
        if (invType != null && !invType.getQualifiedName().startsWith("java.")) {
          callGraph.addVertex(invType);
          callGraph.addEdge(signature, invType, new InvocationEdge(inv));
        }
      }
    }
  }

  /**
   * Matches when the declaring type is in java.*, or when the target is a type access to a java.*
   * type, as in Math.max(a, b) whose target is java.lang.Math.
   */
  private boolean isStandardJavaPackage(CtInvocation<?> inv) {
    return (inv.getExecutable() != null &&
            inv.getExecutable().getDeclaringType() != null &&
            inv.getExecutable().getDeclaringType().getQualifiedName().startsWith("java."))
            ||
            (inv.getTarget() instanceof CtTypeAccess &&
            ((CtTypeAccess) inv.getTarget()).getAccessedType().getQualifiedName().startsWith("java."));
  }

  /**
   * True for a constructor with no parameters and no statements. It is also true for any
   * executable whose body is one argument-less "<init>" call, such as a constructor holding only
   * super().
   */
  private boolean isEmptyConstructor(CtExecutable<?> exe) {
    return exe instanceof CtConstructor && exe.getParameters().isEmpty() && exe.getBody().getStatements().isEmpty() ||
          Optional.of(exe)
                .filter(e -> e.getBody() != null)
                .filter(e -> e.getBody().getStatements().size() == 1)
                .map(e -> e.getBody().getStatements())
                .filter(s -> s.get(0) instanceof CtInvocation)
                .map(s -> (CtInvocation<?>) s.get(0))
                .filter(i -> i.getArguments().isEmpty())
                .filter(i -> i.getExecutable().getSimpleName().equals("<init>"))
                .isPresent();
  }
}

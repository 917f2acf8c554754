package com.pelsatec.callgraph;

import com.google.inject.Inject;
import com.pelsatec.callgraph.graph.CallGraph;
import com.pelsatec.callgraph.graph.CallGraphImpl;
import com.pelsatec.callgraph.util.InvocationEdge;
import com.pelsatec.callgraph.util.MethodSignature;

import java.util.List;
import java.util.Optional;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * Build {@link CallGraph} for each CtExecutable
 */
public class CallGraphBuilder {
    private static final String JAVA_PACKAGE = "java.";
    private final CallGraphImpl callGraph;

    @Inject
    public CallGraphBuilder(CallGraph callGraph) {
        // The injected graph must be a CallGraphImpl or this cast throws ClassCastException. The
        // module binds it as a singleton, so the builder fills the same graph that other users
        // query.
        this.callGraph = (CallGraphImpl) callGraph;
    }

    /**
     * Implement algorithm to build {@link CallGraph}
     *
     * @param exe       represents CtExecutable or parts of it (from its body)
     * @param signature represents {@link MethodSignature} of given exe
     */
    public void buildCallGraph(CtExecutable<?> exe, MethodSignature signature) {
        // Empty constructors get no vertex at all. This covers a no-argument constructor with an
        // empty body, or any executable whose body is a single argument-less "<init>" call.
        if (isEmptyConstructor(exe)) {
            return;
        }
        // The vertex is added before the body check, so bodiless executables still appear in the
        // graph, with no outgoing edges.
        callGraph.addVertex(signature);
        if (exe.getBody() == null) {
            return;
        }
        List<CtAbstractInvocation<?>> invocationList = exe.getBody()
                                                          .getElements(new TypeFilter<>(CtAbstractInvocation.class));
        for (CtAbstractInvocation<?> inv : invocationList) {
            // Constructor calls are skipped, and so is any invocation nested under a lambda or a
            // new expression inside this executable's body. That includes arguments of the new
            // expression and anonymous class bodies.
            if (inv instanceof CtNewClass
                    || isInside(inv.getParent(new TypeFilter<>(CtLambda.class)), exe)
                    || isInside(inv.getParent(new TypeFilter<>(CtNewClass.class)), exe)) {
                continue;
            }
            MethodSignature invType = MethodSignature.of(inv);
            // Unresolved signatures and targets under the "java." prefix are dropped, so library
            // calls never become vertices.
            if (invType != null && !invType.getQualifiedName().startsWith(JAVA_PACKAGE)) {
                callGraph.addVertex(invType);
                // The graph is a pseudograph, so each call site adds its own parallel edge and
                // recursive calls add loops. Adding an existing vertex is a no-op.
                callGraph.addEdge(signature, invType, new InvocationEdge(inv));
            }
        }
    }

    private boolean isInside(CtElement ancestor, CtExecutable<?> exe) {
        return ancestor != null && ancestor.hasParent(exe);
    }

    private boolean isEmptyConstructor(CtExecutable<?> exe) {
       return exe instanceof CtConstructor && exe.getParameters().isEmpty() && exe.getBody().getStatements().isEmpty()
               || Optional.of(exe)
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

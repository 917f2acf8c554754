package com.pelsatec.callgraph.graph;

import com.pelsatec.callgraph.util.MethodSignature;
import com.pelsatec.callgraph.util.SimpleEdge;

import java.util.Set;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtExecutable;

/**
 * Interface for working with {@link CallGraph}
 */
public interface CallGraph {
    /**
     * Return all callers by invocation's signature
     *
     * @param invocation is CtInvocation which represents calls
     * @return all callers
     */
    Set<CtExecutable<?>> getCallers(CtInvocation<?> invocation);

    /**
     * Return all callers by executable's signature
     *
     * @param executable is CtExecutable which represents methods that call
     * @return all callers
     */
    Set<CtExecutable<?>> getCallers(CtExecutable<?> executable);

    /**
     * Return all calls by invocation's signature
     *
     * @param invocation is CtInvocation which we want to take calls from it
     * @return all calls
     */
    Set<CtExecutable<?>> getCalls(CtInvocation<?> invocation);

    /**
     * Return all calls by executable's signature
     *
     * @param executable is CtExecutable which we want to take calls from it
     * @return all calls
     */
    Set<CtExecutable<?>> getCalls(CtExecutable<?> executable);

    /**
     * Return edges between source and target method signatures
     *
     * @param source is the source of an edge
     * @param target is the target of an edge
     * @return edges between source and target method signatures
     */
    Set<SimpleEdge.Call> getEdgesBetween(MethodSignature source, MethodSignature target);

    /**
     * Return outgoing edges of a given source vertex
     *
     * @param source is the vertex whose outgoing edges will be returned
     * @return the outgoing edges if the given source vertex is found in the graph, otherwise
     * an empty set
     */
    Set<SimpleEdge.Call> getOutgoingEdges(MethodSignature source);

    /**
     * Return incoming edges of a given source vertex
     *
     * @param source is the vertex whose incoming edges will be returned
     * @return the incoming edges if the given source vertex is found in the graph, otherwise
     * an empty set
     */
    Set<SimpleEdge.Call> getIncomingEdges(MethodSignature source);
}

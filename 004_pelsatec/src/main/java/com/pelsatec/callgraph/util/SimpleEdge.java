package com.pelsatec.callgraph.util;

import org.jgrapht.graph.DefaultEdge;

/**
 * Represents directed edge of the {@link org.jgrapht.Graph}.
 *
 * @param <T> type of source/target vertex
 */
public class SimpleEdge<T> extends DefaultEdge {

    /**
     * The cast is unchecked; a wrong vertex type only fails where the result is used.
     */
    public T getTargetNode() {
        return (T) super.getTarget();
    }

    public T getSourceNode() {
        return (T) super.getSource();
    }

    /**
     * This is the edge type between MethodSignature vertices.
     */
    public static class Call extends SimpleEdge<MethodSignature> {

    }
}

/*
 * Records how an analysis moves between nodes, starting from one root. connect adds a node with an
 * edge from a known node and stores, per node, the traversal directions seen for each argument
 * position. Flags are set on single nodes with addFlag or on all ancestors with
 * markIncomingWithFlag. TaintedIterator then walks outward from the root only through nodes
 * carrying a source flag.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.callgraph.util.SimpleEdge;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.jgrapht.graph.DefaultDirectedGraph;

import spoon.reflect.declaration.CtExecutable;

public class TaintPath<T> {
	private static class Edge extends SimpleEdge<CtExecutable<?>> {
	}
	
	/**
	 * Breadth-first walk from the start node, which is always returned. A successor is queued only
	 * if it has LEADS_TO_SOURCE or CONTAINS_SOURCE, so an unflagged node cuts off everything
	 * reachable only through it.
	 */
	public class TaintedIterator implements Iterator<T> {
		private final Queue<T> queue = new LinkedList<>();
		/**
		 * Nodes are marked when queued rather than when returned, so a node reached by several
		 * edges is returned once.
		 */
		private final Set<T> queuedNodes = new HashSet<>();
		
		private TaintedIterator(T start) {
			queue.add(start);
			queuedNodes.add(start);
		}
		
		@Override
		public boolean hasNext() {
			return !queue.isEmpty();
		}
		
		@Override
		public T next() {
			// LinkedList.remove throws NoSuchElementException on an empty queue, so callers check
			// hasNext first.
			T node = queue.remove();
			
			for (Edge edge : tree.outgoingEdgesOf(node)) {
				T target = (T) edge.getTargetNode();
				if (nodes.containsKey(target)
						&& (nodes.get(target).hasFlag(TaintFlag.LEADS_TO_SOURCE)
								|| nodes.get(target).hasFlag(TaintFlag.CONTAINS_SOURCE))
						&& !queuedNodes.contains(target)) {
					queue.add(target);
					queuedNodes.add(target);
				}
			}
			
			return node;
		}
	}
	
	private static class NodeInfo {
		/**
		 * A null key stands for a connection made without a parameter position.
		 */
		Map<Integer, EnumSet<InterproceduralTraverseDirection>> arguments = new IdentityHashMap<>();
		EnumSet<TaintFlag> flags = EnumSet.noneOf(TaintFlag.class);
		
		//TODO: Why we use key as Integer and not as number?
		public void addArgumentFlag(@Nullable Integer parameter, InterproceduralTraverseDirection flag) {
			if (!arguments.containsKey(parameter)) {
				arguments.put(parameter, EnumSet.of(flag));
			} else {
				arguments.get(parameter).add(flag);
			}
		}
		
		public void addFlag(TaintFlag flag) {
			this.flags.add(flag);
		}
		
		public boolean hasFlag(TaintFlag flag) {
			return flags.contains(flag);
		}
		
		public boolean hasArgumentFlag(@Nullable Integer parameter, InterproceduralTraverseDirection flag) {
			if (!arguments.containsKey(parameter)) {
				return false;
			}
			return arguments.get(parameter).contains(flag);
		}
	}
	
	private final DefaultDirectedGraph<T, Edge> tree = new DefaultDirectedGraph<>(Edge.class);
	private final Map<T, NodeInfo> nodes = new IdentityHashMap<>();
	
	private final T start;
	
	public TaintPath(T start) {
		this.start = start;
		tree.addVertex(start);
		nodes.put(start, new NodeInfo());
	}
	
	/**
	 * The target is registered even when from is not in the tree. It then gets its argument flag
	 * but no incoming edge, so neither the iterator nor markIncomingWithFlag reaches it through
	 * from.
	 */
	public void connect(T from, T to, InterproceduralTraverseDirection flag, Integer argN) {
		if (!nodes.containsKey(to)) {
			nodes.put(to, new NodeInfo());
			tree.addVertex(to);
		}
		
		nodes.get(to).addArgumentFlag(argN, flag);
		
		if (tree.containsVertex(from)) {
			tree.addEdge(from, to);
		}
	}
	
	public boolean hasBeenTraversedWithArgumentFlag(T to, InterproceduralTraverseDirection flag) {
		return hasBeenTraversedWithArgumentFlag(to, null, flag);
	}
	
	/**
	 * Returns false for unknown nodes and for a null flag; a null argN asks about connections made
	 * without a parameter position.
	 */
	public boolean hasBeenTraversedWithArgumentFlag(T to, @Nullable Integer argN, InterproceduralTraverseDirection flag) {
		NodeInfo meta = nodes.get(to);
		if (meta == null || flag == null) {
			return false;
		}
		return meta.hasArgumentFlag(argN, flag);
	}
	
	/**
	 * Marks all nodes on the incoming paths up to the root with the given flag
	 * @param toMark Target within graph we want to mark from
	 * @param expressionType flag to set on the incoming nodes
	 */
	public void markIncomingWithFlag(T toMark, TaintFlag expressionType) {
		Set<T> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		Queue<T> toTraverse = new LinkedList<>();
		toTraverse.add(toMark);
		while (!toTraverse.isEmpty()) {
			T vertex = toTraverse.poll();
			for (Edge edge : tree.incomingEdgesOf(vertex)) {
				T src = (T) edge.getSourceNode();
				// The flag is set when a node is queued, so a node already carrying it is never
				// queued again. This ends the walk on cycles and where an earlier call marked the
				// ancestors. toMark itself is not flagged.
				boolean alreadyVisited = hasBeenTraversedWithFlag(src, expressionType) || visited.contains(src);
				if (!alreadyVisited) {
					toTraverse.add(src);
					addFlag(src, expressionType);
				}
			}
		}
	}
	
	
	public boolean hasBeenTraversedWithFlag(T from, TaintFlag flag) {
		return nodes.containsKey(from) && nodes.get(from).hasFlag(flag);
	}
	
	/**
	 * Null flags are ignored, and so are nodes never added by the constructor or connect.
	 */
	public void addFlag(T node, @Nullable TaintFlag flag) {
		if (flag == null) {
			return;
		}
		
		if (!nodes.containsKey(node)) {
			return;
		}
		nodes.get(node).addFlag(flag);
	}
	
	public TaintedIterator createIterator() {
		return new TaintedIterator(start);
	}
}

/*
 * Holds the control-flow and def-use graphs of one executable at a time, fetched from the
 * GraphModel by update; the getters return those of the last update, and null before the first.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.graph.GraphModel;

import fr.inria.controlflow.ControlFlowGraph;

import spoon.reflect.declaration.CtExecutable;

public class GraphProvider {
	private final GraphModel graphModel;
	private ControlFlowGraph cfg;
	private DefUseGraph dug;
	
	public GraphProvider(GraphModel graphModel) {
		this.graphModel = graphModel;
	}
	
	public void update(CtExecutable<?> executable) {
		this.cfg = graphModel.getControlGraph(executable);
		this.dug = graphModel.getDefUseGraph(executable);
	}
	
	public ControlFlowGraph getControlFlowGraph() {
		return cfg;
	}
	
	public DefUseGraph getDefUseGraph() {
		return dug;
	}
}

/*
 * Outcome of the taint analysis for one sink: the sources found for it, plus flags copied from the
 * walked path. The sink counts as tainted exactly when the source list is non-empty.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.taint.sink.Sink;

import java.util.EnumSet;
import java.util.List;

import spoon.reflect.declaration.CtElement;

public class TaintResult {
	private final EnumSet<TaintFlag> flags = EnumSet.noneOf(TaintFlag.class);
	private final List<TaintSource> sources;
	private final Sink sink;
	
	public TaintResult(Sink sink, List<TaintSource> sources) {
		this.sink = sink;
		this.sources = sources;
	}
	
	public void addFlag(TaintFlag flag) {
		flags.add(flag);
	}
	
	public CtElement getSinkElement() {
		return sink.getSinkTreeElement();
	}
	
	public boolean isTainted() {
		return !sources.isEmpty();
	}
	
	public List<TaintSource> getSources() {
		return sources;
	}
	
	public boolean hasFlag(TaintFlag flag) {
		return flags.contains(flag);
	}
}

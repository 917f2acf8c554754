/*
 * Walks the def-use chains of one variable, starting at a given element, and reports each reached
 * element to a subclass. Most elements go through visitUsage, and a chain's first element goes
 * through visitDefaultExpression. scan collects the chains that contain the start element, orders
 * them by descending source line and runs scanChain on each. Reaching a chain's first element
 * queues that chain's parents for the next round, so the walk climbs round by round until no
 * parents remain. Subclasses stop the current chain with terminateScanCurrentChain or the whole
 * walk with terminateAllScan; the flags below carry these requests between the callbacks and the
 * loops.
 */
package com.pelsatec.dataflow.java;

import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.intermediate.Variable;
import com.pelsatec.dataflow.taint.iterator.SimpleDFSIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;

public abstract class UsageVisitor {
	/**
	 * Cleared only at the start of scan. Once set, the remaining chains of the round are skipped
	 * and no further round starts.
	 */
	private boolean globalTerminateFlag = false;
	/**
	 * Cleared at the start of each scanChain, so it stops only the chain being walked.
	 */
	private boolean terminateFlag = false;
	/**
	 * Set by scanChain before any callback, so getCurrentVariable reports the owner of the chain
	 * in progress.
	 */
	private Variable currentVariable = null;
	
	public abstract void visitUsage(CtElement element);

	public abstract void visitDefaultExpression(CtElement expression);

	public final CtVariableReference<?> getCurrentVariable() {
		return currentVariable.getReference();
	}

	public final void terminateAllScan() {
		globalTerminateFlag = true;
	}
	
	public final void terminateScanCurrentChain() {
		terminateFlag = true;
	}

	protected final void scan(DefUseGraph graph, CtElement initialElement, CtVariableAccess<?> variable) {
		Map<DefUseChain, ChainElement> chainsToIterate = new LinkedHashMap<>();
		fillChainsMap(chainsToIterate, graph.getChains(variable), initialElement);
		chainsToIterate = sort(chainsToIterate);
		globalTerminateFlag = false;
		// Each round walks one generation of chains and gathers the next one in parentChains. That
		// map is keyed by chain, so a parent reached from two children is walked once, from the
		// start element put there last.
		while (!chainsToIterate.isEmpty()) {
			Map<DefUseChain, ChainElement> parentChains = new LinkedHashMap<>();
			for (Map.Entry<DefUseChain, ChainElement> entry: chainsToIterate.entrySet()) {
				if (!globalTerminateFlag) {
					scanChain(entry.getKey(), entry.getValue(), parentChains);
				}
			}
			if (globalTerminateFlag) {
				break;
			}
			chainsToIterate = sort(parentChains);
		}
	}
	
	private Map<DefUseChain, ChainElement> sort(Map<DefUseChain, ChainElement> chains) {
		List<Map.Entry<DefUseChain, ChainElement>> entries = new ArrayList<>(chains.entrySet());
		
		entries.sort((a, b) -> {
			DefUseChain aKey = a.getKey();
			DefUseChain bKey = b.getKey();
			
			// Use default expression position or fallback to the variable position
			SourcePosition aChainElement = aKey.getDefaultExpression() != null
					? aKey.getDefaultExpression().getPosition()
					: aKey.getOwnerVariable().getPosition();
			SourcePosition bChainElement = bKey.getDefaultExpression() != null
					? bKey.getDefaultExpression().getPosition()
					: bKey.getOwnerVariable().getPosition();
			
			int aLine = aChainElement.getLine();
			int bLine = bChainElement.getLine();
			
			return bLine - aLine;
		});
		
		Map<DefUseChain, ChainElement> sortedMap = new LinkedHashMap<>();
		
		for (Map.Entry<DefUseChain, ChainElement> entry : entries) {
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		
		return sortedMap;
	}
	
	/**
	 * Adds only chains in which initialElement occurs, each mapped to the element where its walk
	 * starts. A null initialElement adds nothing, which leaves the next round empty.
	 */
	private void fillChainsMap(Map<DefUseChain, ChainElement> chains, Collection<DefUseChain> chainList, CtElement initialElement) {
		if (initialElement == null) {
			return;
		}
		
		for (DefUseChain chain: chainList) {
			ChainElement element = chain.find(initialElement);
			if (element != null) {
				chains.put(chain, element);
			}
		}
	}
	
	private void scanChain(DefUseChain chain, ChainElement initial, Map<DefUseChain, ChainElement> parentChains) {
		SimpleDFSIterator iterator = new SimpleDFSIterator(chain, initial);
		ChainElement firstElement = chain.getFirstChainElement();
		terminateFlag = false;
		currentVariable = chain.getOwnerVariable();
		
		while(iterator.hasNext()) {
			ChainElement currentElement = iterator.next();
			// The chain's first element stands for its definition, so it goes to
			// visitDefaultExpression. That call gets the default expression, or the variable
			// reference when the chain has none.
			if (currentElement != firstElement) {
				visitUsage(currentElement.getElement());
			} else {
				visitDefaultExpression(chain.getDefaultExpression() == null
						? chain.getOwnerVariable().getReference()
						: chain.getDefaultExpression());
			}
			
			// Checked after the callback so a visitor can stop on the element it just saw;
			// stopping on the first element also skips collecting the parents.
			if (terminateFlag || globalTerminateFlag) {
				return;
			}
			
			// Parent chains are searched for the definition's element, which becomes the starting
			// point inside each parent.
			if (currentElement == firstElement) {
				fillChainsMap(parentChains, chain.getParents(), firstElement.getElement());
			}
		}
	}
}

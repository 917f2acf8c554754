/*
 * Runs the taint analysis for the sinks found under a root element and returns one TaintResult per
 * sink, in the order SinkScanner yields them. For each sink it first walks from the sink inside
 * the given executable. It then repeatedly takes the call sites the walker found, sorts them,
 * records them in a TaintPath and walks them, until none are left or a limit is hit. Sources
 * reported by the walker are printed and collected, and the path's source-flagged nodes decide
 * whether the result gets RIGHT_PART_OF_CONCAT. path, walker and callsController are per-sink
 * state shared by the private methods.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.callgraph.graph.CallGraph;
import com.pelsatec.dataflow.graph.GraphModel;
import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.ExecutableCall;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;
import com.pelsatec.dataflow.interprocedural.IntermediateCallSite;
import com.pelsatec.dataflow.interprocedural.InvocationCall;
import com.pelsatec.dataflow.interprocedural.Parameterized;
import com.pelsatec.dataflow.interprocedural.StartCall;
import com.pelsatec.dataflow.interprocedural.strategy.CallSiteStrategy;
import com.pelsatec.dataflow.interprocedural.strategy.ExecutableCallStrategy;
import com.pelsatec.dataflow.interprocedural.strategy.InvocationCallStrategy;
import com.pelsatec.dataflow.interprocedural.strategy.StartCallStrategy;
import com.pelsatec.dataflow.java.AnnotationSetter;
import com.pelsatec.dataflow.taint.cache.TaintCacheController;
import com.pelsatec.dataflow.taint.cache.VisitedCallsController;
import com.pelsatec.dataflow.taint.cache.rule.TaintByRuleCache;
import com.pelsatec.dataflow.taint.sink.Sink;
import com.pelsatec.dataflow.taint.sink.SinkScanner;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.dataflow.taint.utils.tracer.TaintPrinter;
import com.pelsatec.timeout.TimeoutChecker;
import com.pelsatec.timeout.TimeoutCheckerFactory;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;

public class TaintSupervisor {
	private static final Logger logger = LoggerFactory.getLogger(TaintSupervisor.class);
	/**
	 * Upper bound on the rounds of the interprocedural loop in scanTaint.
	 */
	private static final int MAX_INTERPROCEDURAL_STEPS = 1000;
	/**
	 * Upper bound on the call sites one round may hold; a larger batch ends the analysis of that
	 * sink without walking it.
	 */
	private static final int MAX_CALLS = 1000;
	private final GraphProvider graphProvider;
	private final CallGraph callGraph;
	private final AnnotationSetter annotationSetter;
	private final TaintPrinter printer;
	private final TimeoutCheckerFactory timeoutCheckerFactory;
	private final TaintRuleStrategy ruleStrategy;
	private final TaintCacheController cacheController;

	/**
	 * Replaced for each sink in scanTaint and read by doWalk, processCallSiteByWalker and
	 * getCallSiteStrategy, so these methods act on the sink currently being processed.
	 */
	private TaintPath<CtExecutable<?>> path;
	private VisitedCallsController callsController;
	private TaintWalker walker;

	public TaintSupervisor(GraphModel graph, CallGraph callGraph, AnnotationSetter annotationSetter,
						   TaintPrinter printer, TimeoutCheckerFactory timeoutCheckerFactory,
						   TaintRuleStrategy ruleStrategy, TaintByRuleCache cache) {
		this.graphProvider = new GraphProvider(graph);
		this.callGraph = callGraph;
		this.annotationSetter = annotationSetter;
		this.printer = printer;
		this.timeoutCheckerFactory = timeoutCheckerFactory;
		this.ruleStrategy = ruleStrategy;
		this.cacheController = new TaintCacheController(cache);
	}
	
	public List<TaintResult> scanTaint(CtElement rootElement, CtExecutable<?> curExecutable) {
		logger.debug("{} -> Start taint-analysis of '{}' executable of '{}'",
				Thread.currentThread().getName(), curExecutable.getSimpleName(), rootElement);
		List<TaintResult> results = new LinkedList<>();
		var sinkList = new SinkScanner(ruleStrategy, rootElement).findSinks();
		for (Sink sink : sinkList) {
			path = new TaintPath<>(curExecutable);
			walker = new TaintWalker(ruleStrategy, graphProvider, callGraph, path, cacheController);
			callsController = new VisitedCallsController();
			LinkedList<TaintSource> foundedSources = new LinkedList<>();
			StartCall startCall = new StartCall(curExecutable, sink.getSinkTreeElement());
			// The first walk starts at the sink element inside curExecutable. The walker keeps the
			// call sites it discovers until resetCallSites hands them over below.
			processCallSiteByWalker(startCall, sink, foundedSources);
			// first steps - spoon walker goes by code statements
			List<IntermediateCallSite<?>> newCallSites = new LinkedList<>(walker.resetCallSites());
			// The timeout is measured from after the first walk and checked before each round.
			TimeoutChecker timeoutChecker = timeoutCheckerFactory.timeoutCheckerWithCurrentTimestamp();
			// make interprocedural steps
			int step = 0;
			// The body runs at least once, even when the first walk found no call sites; doWalk
			// then does nothing and the loop ends when resetCallSites returns empty.
			do {
				timeoutChecker.assertNotTimeout();
				// step is incremented before the check, so at most MAX_INTERPROCEDURAL_STEPS
				// rounds run; on either limit the sources found so far still go into the result.
				if (++step > MAX_INTERPROCEDURAL_STEPS || newCallSites.size() > MAX_CALLS) {
					logger.debug("{} -> The maximum limit" +
							" of interprocedural taint analysis calls has been overflowed.", 
							Thread.currentThread().getName());
					break;
				}
				List<IntermediateCallSite<?>> sortedCallSites = sort(newCallSites);
				doWalk(sink, sortedCallSites, foundedSources);
				newCallSites = walker.resetCallSites();
			} while (!newCallSites.isEmpty());
			TaintResult result = new TaintResult(sink, foundedSources);

			// Only executables reachable from the start through source-flagged nodes are checked,
			// so a concat flag on a path without a source does not mark the result.
			TaintPath<CtExecutable<?>>.TaintedIterator iter = path.createIterator();
			while (iter.hasNext()) {
				CtExecutable<?> node = iter.next();
				if (path.hasBeenTraversedWithFlag(node, TaintFlag.RIGHT_PART_OF_CONCAT)) {
					result.addFlag(TaintFlag.RIGHT_PART_OF_CONCAT);
				}
			}
			results.add(result);
		}
		return results;
	}
	
	private void doWalk(Sink sink, List<IntermediateCallSite<?>> newCallSites,
						List<TaintSource> foundedSources) {
		for (IntermediateCallSite<?> callSite : newCallSites) {
			CtExecutable<?> curExecutable = callSite.getExecutableFromCall();
			annotationSetter.processAnnotations(curExecutable);
			// Returns are walked but get no edge, keeping the path free of the back edges they
			// would add.
			if (!(callSite instanceof ExecutableReturn)) { // do not create cycles in graph
				// Call sites without a parameter position connect under a null argument key.
				path.connect(
						callSite.getParent().getExecutableFromCall(),
						curExecutable,
						callSite.getInterproceduralTraverseDirection(),
						(callSite instanceof Parameterized ?
								((Parameterized)callSite).getParameterPos() : null)
				);
			}
			processCallSiteByWalker(callSite, sink, foundedSources);
		}
	}

	/**
	 * Walks one call site with the strategy for its type, then drains the sources the walker
	 * found, printing each with that call site before adding it to the shared list.
	 */
	private void processCallSiteByWalker(CallSite<?> callSite, Sink sink,
										 List<TaintSource> foundedSources) {
		walker.walk(getCallSiteStrategy(callSite, sink));
		walker.resetSources().forEach(s -> {
			printer.print(s.getElement(), callSite);
			foundedSources.add(s);
		});
	}
	
	/**
	 * Orders a batch so invocation calls come first, then executable returns, then the rest. Ties
	 * break on signature text and then on parameter position, using 0 for call sites that have
	 * none.
	 */
	private List<IntermediateCallSite<?>> sort(List<IntermediateCallSite<?>> callSites) {
		return callSites.stream().sorted(
				((Comparator<IntermediateCallSite<?>>) this::compareTypes)
						.thenComparing(cs -> cs.getSignature().toString())
						.thenComparingInt(cs -> cs instanceof Parameterized ?
								((Parameterized) cs).getParameterPos() : 0)
		).collect(Collectors.toList());
	}
	
	/**
	 * Ranks by exact class. Two call sites of the same class compare equal, an InvocationCall
	 * precedes any other class, and an ExecutableReturn precedes anything but an InvocationCall.
	 */
	private int compareTypes(IntermediateCallSite<?> cs1, IntermediateCallSite<?> cs2) {
		if (cs1.getClass() == cs2.getClass()) {
			return 0;
		}
		if (cs1 instanceof InvocationCall) {
			return -1;
		}
		if (cs2 instanceof InvocationCall) {
			return 1;
		}
		return cs1 instanceof ExecutableReturn ? -1 : 1;
	}
	
	/**
	 * @param callSite type T of result can be subtype of type U of call site.
	 *                 Method gets CallSiteStrategy of U with actual type of call site.
	 */
	@SuppressWarnings("unchecked")
	private CallSiteStrategy<?> getCallSiteStrategy(CallSite<?> callSite, Sink sink) {
		// Maps each call site kind to its strategy, and ExecutableCall strategies also get the
		// visited-calls controller and the call graph. Any other type throws
		// IllegalArgumentException.
		if (callSite instanceof StartCall) {
			return new StartCallStrategy((StartCall) callSite, sink);
		}
		if (callSite instanceof InvocationCall) {
			return new InvocationCallStrategy( (InvocationCall) callSite);
		}
		if (callSite instanceof ExecutableCall) {
			return new ExecutableCallStrategy((ExecutableCall) callSite, callsController, callGraph);
		}
		throw new IllegalArgumentException("unexpected type of callSite, got: " +
				callSite.getClass().getName());
	}
}

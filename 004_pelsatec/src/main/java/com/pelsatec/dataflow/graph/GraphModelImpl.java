/*
 * Builds and caches the control-flow graph and def-use graph of each executable, keyed by method
 * signature. Both getters go through getGraph. It skips lambdas, anonymous class creations and
 * executables without a signature, and builds both graphs together on the first miss. The
 * control-flow graph is built with default options and run through CcpAlgorithm before the def-use
 * graph is derived from it. Both maps are written only after both builds succeed. Abstract and
 * native methods, and builds that throw, leave no entry.
 */
package com.pelsatec.dataflow.graph;

import com.pelsatec.callgraph.util.MethodSignature;
import com.pelsatec.dataflow.ccp.CcpAlgorithm;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.DefUseGraphBuilder;

import fr.inria.controlflow.ControlFlowBuilder;
import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.UnsupportedReturnException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;

public class GraphModelImpl implements GraphModel {

    private static final Logger logger = LoggerFactory.getLogger(GraphModelImpl.class);

    /**
     * Both maps share keys and are written together, so a signature present in one is present in
     * the other.
     */
    private final Map<MethodSignature, ControlFlowGraph> controlGraphs = new HashMap<>();
    private final Map<MethodSignature, DefUseGraph> defuseGraphs = new HashMap<>();
    /**
     * Guards both HashMaps, which do no locking of their own.
     */
    private final ReentrantLock lock = new ReentrantLock();

    @Nullable
    public DefUseGraph getDefUseGraph(@Nullable CtExecutable<?> executable) {
        return getGraph(executable, defuseGraphs);
    }

    @Nullable
    public ControlFlowGraph getControlGraph(CtExecutable<?> executable) {
        return getGraph(executable, controlGraphs);
    }

    @Nullable
    private <G> G getGraph(@Nullable CtExecutable<?> executable, Map<MethodSignature, G> graphs) {
        // Lambdas and anonymous class creations are never built or cached, so every call for them
        // returns null at once.
        if (executable == null || executable instanceof CtLambda || executable instanceof CtNewClass) {
            return null;
        }

        final var signature = MethodSignature.of(executable);

        if (signature == null) {
            return null;
        }

        // Check, build and read run under one lock, so a method is built by one caller at a time
        // and no reader sees the maps while another thread fills them. A failed build stores
        // nothing, so the next request retries it and gets null if it fails again.
        try {
            lock.lock();
            if (!graphs.containsKey(signature)) {
                buildExecutableGraphs(executable, signature);
            }
            return graphs.get(signature);
        } finally {
            lock.unlock();
        }
    }

    private void buildExecutableGraphs(CtExecutable<?> executable, MethodSignature signature) {
        if (executable == null || signature == null) {
            return;
        }

        // Abstract and native methods have no body to build from; with nothing stored, each later
        // request comes back here and again gets null.
        if (executable instanceof CtMethod && (((CtMethod<?>) executable).isAbstract() || ((CtMethod<?>) executable).isNative())) {
            return;
        }

        try {
            // CcpAlgorithm runs on the control-flow graph before the def-use builder reads it, so
            // the builder sees the graph after that pass.
            final ControlFlowGraph cfg = buildControlFlowGraph(executable);
            final DefUseGraph dug = buildDefUseGraph(cfg);

            controlGraphs.put(signature, cfg);
            defuseGraphs.put(signature, dug);
        } catch (UnsupportedReturnException ex) {
            logger.error("Found unsupported return statement inside a try-catch-finally block in the method: {}", executable.getSimpleName());
        } catch (RuntimeException ex) {
            logger.error(
                    "Exception on dataflow build in {} for method {}",
                    executable.getPosition().getFile(),
                    executable.getSimpleName(),
                    ex
            );
        }
    }

    private ControlFlowGraph buildControlFlowGraph(CtExecutable<?> executable) {
        var graph = new ControlFlowBuilder().defaultOptions().build(executable);

        CcpAlgorithm.run(executable, graph);

        return graph;
    }

    private DefUseGraph buildDefUseGraph(ControlFlowGraph cfg) {
        DefUseGraphBuilder duGraphBuilder = new DefUseGraphBuilder();
        duGraphBuilder.build(cfg);

        return duGraphBuilder.getResult();
    }
}

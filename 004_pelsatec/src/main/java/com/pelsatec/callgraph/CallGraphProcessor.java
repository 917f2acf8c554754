/*
 * Spoon processor that passes constructors, methods and the executables CallGraphUtils.isInitBlock
 * accepts to the injected CallGraphBuilder, one executable per process call. Each executable is
 * first turned into a MethodSignature. A null signature, or a RuntimeException from building, is
 * logged and that executable is skipped, so scanning continues with the rest.
 */
package com.pelsatec.callgraph;

import com.google.inject.Inject;
import com.pelsatec.callgraph.util.CallGraphUtils;
import com.pelsatec.callgraph.util.MethodSignature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.processing.AbstractProcessor;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;

/**
 * Scans java source files and create vertices and edges in {@link CallGraph}
 */
public class CallGraphProcessor extends AbstractProcessor<CtExecutable<?>> {
    private static final Logger logger = LoggerFactory.getLogger(CallGraphProcessor.class);

    private final CallGraphBuilder callGraphBuilder;

    /**
     * Construct CallGraphProcessor with given {@link CallGraphBuilder}
     * @param builder is responsible for building {@link CallGraph}
     */
    @Inject
    public CallGraphProcessor(CallGraphBuilder builder) {
        callGraphBuilder = builder;
    }

    private void buildCallGraphVertex(CtExecutable<?> executable) {
        try {
            MethodSignature signature = MethodSignature.of(executable);
            if (signature == null) {
                logger.error("{} method type is not found", executable.getSimpleName());
                return;
            }
            callGraphBuilder.buildCallGraph(executable, signature);
        } catch (RuntimeException ex) {
            logger.error("Exception on dataflow build: ", ex);
        }
    }

    @Override
    public void process(CtExecutable<?> exe) {
        // Other executables, such as lambdas, get no vertex of their own here, and the builder
        // also leaves out calls made inside lambdas.
        if (exe instanceof CtConstructor || exe instanceof CtMethod || CallGraphUtils.isInitBlock(exe)) {
            buildCallGraphVertex(exe);
        }
    }
}

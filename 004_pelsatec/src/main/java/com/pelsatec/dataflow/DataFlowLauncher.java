package com.pelsatec.dataflow;

import com.pelsatec.dataflow.call.CallGraphBuilder;
import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.graph.GraphModel;
import com.pelsatec.dataflow.graph.GraphModelImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.CtModel;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.visitor.CtScanner;

public class DataFlowLauncher {
  private CallGraphBuilder callGraphBuilder;

  private final static Logger logger = LoggerFactory.getLogger(DataFlowLauncher.class);

  /**
   * Each call makes a fresh graph and rebinds the builder field to it, so the builder always
   * writes into the graph this call returns.
   */
  public GraphModel buildGraphModel(CtModel model) {
    GraphModel result = new GraphModelImpl();
    callGraphBuilder = new CallGraphBuilder(result.getCallGraph());
    CtScanner scanner = new CtScanner() {
      @Override
      public <T> void visitCtMethod(CtMethod<T> method) {
        DataFlowLauncher.this.buildCallGraphVertex(method);
      }

      @Override
      public <T> void visitCtConstructor(CtConstructor<T> constructor) {
        DataFlowLauncher.this.buildCallGraphVertex(constructor);
      }

      // The empty overrides stop the scan at anonymous class bodies, so methods and constructors
      // declared inside them get no vertex.
      @Override
      public <T> void visitCtNewClass(CtNewClass<T> newClass) {
      }

      // The empty override stops the scan at lambdas, so no vertex is built for anything declared
      // inside a lambda body.
      @Override
      public <T> void visitCtLambda(CtLambda<T> lambda) {
      }
    };
    scanner.scan(model.getRootPackage());
    return result;
  }

  /**
   * Failures are logged for each executable, so one element that cannot be processed does not stop
   * the scan of the rest.
   */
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
}

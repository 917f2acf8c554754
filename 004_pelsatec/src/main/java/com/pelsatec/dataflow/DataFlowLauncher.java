package com.pelsatec.dataflow;

import com.pelsatec.dataflow.graph.GraphModel;
import com.pelsatec.dataflow.graph.GraphModelImpl;

import spoon.reflect.CtModel;

public class DataFlowLauncher {

  /**
   * Each call makes a fresh graph model. Its graphs are built lazily per executable; the call graph
   * is the global one that CallGraphProcessor builds.
   */
  public GraphModel buildGraphModel(CtModel model) {
    return new GraphModelImpl();
  }
}

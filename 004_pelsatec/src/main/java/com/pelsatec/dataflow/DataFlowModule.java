/*
 * Guice module that wires the data-flow analysis. It installs the taint-cache and call-graph
 * modules, binds DataFlow to DataFlowImpl as one shared instance, and supplies a single
 * TaintPrinter chosen from the config and the development flag.
 */
package com.pelsatec.dataflow;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.callgraph.CallGraphModule;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.java.DataFlowImpl;
import com.pelsatec.dataflow.taint.cache.TaintCacheModule;
import com.pelsatec.dataflow.taint.utils.tracer.TaintDumbPrinter;
import com.pelsatec.dataflow.taint.utils.tracer.TaintLoggingPrinter;
import com.pelsatec.dataflow.taint.utils.tracer.TaintPrinter;

public class DataFlowModule extends AbstractModule {

  private final AnalyzerConfig config;
  private final boolean isDevelopmentVersion;

  /**
   * With this constructor config stays null, so providesPrinter always returns a TaintDumbPrinter.
   */
  public DataFlowModule() {
    this.config = null;
    this.isDevelopmentVersion = false;
  }

  public DataFlowModule(AnalyzerConfig config, boolean isDevelopmentVersion) {
    this.config = config;
    this.isDevelopmentVersion = isDevelopmentVersion;
  }

  @Override
  protected void configure() {
    install(new TaintCacheModule());
    install(new CallGraphModule());
    bind(DataFlow.class).to(DataFlowImpl.class).in(Singleton.class);
  }

  @Provides
  @Singleton
  private TaintPrinter providesPrinter() {
    // The logging printer needs both a config and the development flag, and the taint logger is
    // configured before that printer is created.
    if (config != null && isDevelopmentVersion) {
      config.configureTaintLogger();
      return new TaintLoggingPrinter();
    } else {
      return new TaintDumbPrinter();
    }
  }
}

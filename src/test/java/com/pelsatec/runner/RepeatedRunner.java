package com.pelsatec.runner;

import com.google.inject.Inject;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.annotation.AnnotationProcessor;
import com.pelsatec.callgraph.CallGraphProcessor;

/**
 * A process runs one analysis, so the runner refuses to build a model once the native library is
 * loaded; the plug-in API lets a host that analyses again in the same JVM turn that check off, as
 * the tests do.
 */
public class RepeatedRunner extends AnalyzerRunner {
  @Inject
  public RepeatedRunner(AnalyzerProgress progress, AnalyzerConfig config, AnalyzerThreadFactory factory,
      AnnotationProcessor annotationProcessor, CallGraphProcessor callGraphProcessor) {
    super(progress, config, factory, annotationProcessor, callGraphProcessor);
  }

  @Override
  protected boolean needCheckNativeLibrariesLoadedCorrected() {
    return false;
  }
}

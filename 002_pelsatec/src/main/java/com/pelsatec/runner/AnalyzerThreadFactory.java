/*
 * Creates pool threads, each paired with a new analyzer from the provider. It keeps every analyzer
 * so their warnings can be gathered after the run.
 */
package com.pelsatec.runner;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

public class AnalyzerThreadFactory implements ThreadFactory {
    private final List<PelsaTecAnalyzer> analyzers = new ArrayList<>();
    private final Provider<PelsaTecAnalyzer> analyzerProvider;

    @Inject
    public AnalyzerThreadFactory(Provider<PelsaTecAnalyzer> analyzerProvider) {
        this.analyzerProvider = analyzerProvider;
    }

    @Override
    public synchronized Thread newThread(@NotNull Runnable task) {
        PelsaTecAnalyzer analyzer = analyzerProvider.get();
        analyzers.add(analyzer);
        // Names are numbered by creation order starting at 1, for example "Analyzer-Thread-3" for
        // the third thread. Synchronization keeps the list and the numbering consistent.
        return new AnalyzerThread("Analyzer-Thread-" + analyzers.size(), analyzer, task);
    }

    public List<PelsaTecAnalyzer> getAnalyzers() {
        return analyzers;
    }

}

/*
 * Pool thread that carries an analyzer, which tasks get by casting the current thread.
 */
package com.pelsatec.runner;

class AnalyzerThread extends Thread {
	private final PelsaTecAnalyzer analyzer;

	public PelsaTecAnalyzer getAnalyzer() {
		return analyzer;
	}

	public AnalyzerThread(String name, PelsaTecAnalyzer analyzer, Runnable runnable) {
		super(runnable, name);
		this.analyzer = analyzer;
	}
}

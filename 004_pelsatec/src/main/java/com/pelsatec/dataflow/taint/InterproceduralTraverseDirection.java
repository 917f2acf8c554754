package com.pelsatec.dataflow.taint;

/**
 * TaintPath stores this per parameter position to record which way a call edge was crossed.
 */
public enum InterproceduralTraverseDirection {
	/**
	 * Move from the bottom of the call tree to the top (from the leaves to the
	 * root)
	 */
	TRAVERSAL_ASC,
	/**
	 * Move from the top of the call tree to the bottom (from the root to the
	 * leaves)
	 */
	TRAVERSAL_DESC
}

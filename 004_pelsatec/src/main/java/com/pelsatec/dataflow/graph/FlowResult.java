package com.pelsatec.dataflow.graph;

/**
 * Where a node lies relative to an if: inside its then or else block, or reachable from the first
 * node of that branch.
 */
public enum FlowResult {
    THEN,
    ELSE,
    THEN_ACCESSIBLE,
    ELSE_ACCESSIBLE
}

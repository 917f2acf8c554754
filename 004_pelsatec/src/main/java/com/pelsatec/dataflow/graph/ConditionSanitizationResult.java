package com.pelsatec.dataflow.graph;

/**
 * The branch of an if in which a sanitizing condition operand holds.
 */
public enum ConditionSanitizationResult {
    THEN,
    ELSE
}

package com.pelsatec.dataflow.taint;

/**
 * Marks on the executables of a taint path and on its result.
 */
public enum TaintFlag {
    /**
     * A source was found in the executable.
     */
    CONTAINS_SOURCE,
    /**
     * The executable leads to one that contains a source.
     */
    LEADS_TO_SOURCE,
    /**
     * The tainted value entered as the right part of a string concatenation.
     */
    RIGHT_PART_OF_CONCAT
}

/*
 * Wraps a Guava Range of doubles, built from a bound value and inclusive flags, so that branch
 * conditions can be tested for having no value in common.
 */
package com.pelsatec.dataflow.contradiction;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

/**
 * A range of numbers with open or closed bounds.
 */
public class Interval {
    private final Range<Double> range;

    private Interval(Range<Double> range) {
        this.range = range;
    }

    /**
     * For example, fromLower(true, 5) holds 5 and fromLower(false, 5) does not.
     */
    private static BoundType bound(boolean inclusive) {
        return inclusive ? BoundType.CLOSED : BoundType.OPEN;
    }

    public static Interval fromLower(boolean inclusive, double value) {
        return new Interval(Range.downTo(value, bound(inclusive)));
    }

    public static Interval fromUpper(boolean inclusive, double value) {
        return new Interval(Range.upTo(value, bound(inclusive)));
    }

    public static Interval from(boolean lowerInclusive, double lower, boolean upperInclusive, double upper) {
        // Range.range throws IllegalArgumentException when lower exceeds upper, or when they are
        // equal and both bounds are open.
        return new Interval(Range.range(lower, bound(lowerInclusive), upper, bound(upperInclusive)));
    }

    /**
     * True when no number lies in both intervals.
     */
    public boolean contradicts(Interval other) {
        // intersection throws for ranges that are not connected, so isConnected is checked first.
        // Connected ranges can still share nothing: [1,5) and [5,9] connect at 5, yet their
        // intersection [5,5) is empty.
        return !range.isConnected(other.range) || range.intersection(other.range).isEmpty();
    }

    @Override
    public String toString() {
        return range.toString();
    }
}

/*
 * Four severities, where a lower ordinal means more severe: LEVEL_0 is fatal and LEVEL_3 the
 * mildest. increase and decrease step only between LEVEL_1 and LEVEL_3 and never move into or out
 * of LEVEL_0, and match picks per-level values for output formats.
 */
package com.pelsatec.warnings;

import com.pelsatec.PelsaTecException;

public enum WarningLevel {
	LEVEL_0,
	LEVEL_1,
	LEVEL_2,
	LEVEL_3;

	/**
	 * Moves one step toward LEVEL_3; LEVEL_3 and LEVEL_0 are returned unchanged.
	 */
	public WarningLevel decrease() {
		switch (this) {
			case LEVEL_2:
				return LEVEL_3;
			case LEVEL_1:
				return LEVEL_2;
			default:
				return this;
		}
	}

	/**
	 * Moves one step toward LEVEL_1; LEVEL_1 and LEVEL_0 are returned unchanged.
	 */
	public WarningLevel increase() {
		switch (this) {
			case LEVEL_3:
				return LEVEL_2;
			case LEVEL_2:
				return LEVEL_1;
			default:
				return this;
		}
	}

	/**
	 * LEVEL_0 (fatal) ranks above LEVEL_1, the highest ordinary level.
	 */
	public boolean isHigherThan(WarningLevel other) {
		return ordinal() < other.ordinal();
	}

	/**
	 * LEVEL_0 and LEVEL_1 share the first value.
	 */
	public <T> T match(T firstOrFatal, T second, T third) {
		return match(firstOrFatal, firstOrFatal, second, third);
	}

	/**
	 * Select a value based on the warning level.
	 */
	public <T> T match(T fatal, T first, T second, T third) {
		switch (this) {
			case LEVEL_1:
				return first;
			case LEVEL_2:
				return second;
			case LEVEL_3:
				return third;
			case LEVEL_0:
				return fatal;
			// All four constants return above; this branch exists so that every path returns or
			// throws.
			default:
				throw new PelsaTecException("Invalid WarningLevel");
		}
	}
}

/*
 * Removes warnings that duplicate others, using a list of pair predicates built by chained calls
 * to byLine, byPosition and add. removeFrom tests every ordered pair of warnings that have
 * positions, and any predicate that matches marks the second warning of the pair. Marked warnings
 * are removed only after the whole scan.
 */
package com.pelsatec.warnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;

public class WarningsDuplicates {
    private final List<BiPredicate<Warning, Warning>> mFilters = new ArrayList<>();

    /**
     * Returns true when warning2 should be dropped in favour of warning1. Both codes must appear
     * in warningNames, and warning1's code must come earlier in that list. With names A and B, an
     * A and a B at the same spot drop the B and keep the A. Two warnings with the same code never
     * match.
     */
    private static boolean filterPosition(Warning warning1,
                                          Warning warning2,
                                          boolean byLine,
                                          List<String> warningNames) {
        if (warning1.positions.isEmpty() || warning2.positions.isEmpty()) {
            return false;
        }
        final int p1 = warningNames.indexOf(warning1.code);
        final int p2 = warningNames.indexOf(warning2.code);
        if (p1 != -1 && p2 != -1 && p1 < p2) {
            // In line mode only the first position of each warning counts, and only its file and
            // start line are compared.
            if (byLine) {
                final WarningPosition position1 = warning1.positions.get(0);
                final WarningPosition position2 = warning2.positions.get(0);
                return (position1.file != null
                        && position1.file.equals(position2.file)
                        && position1.line == position2.line);
            }
            for (int i = 0; i < warning1.positions.size(); i++) {
                for (int j = 0; j < warning2.positions.size(); j++) {
                    final WarningPosition pos1 = warning1.positions.get(i);
                    final WarningPosition pos2 = warning2.positions.get(j);
                    // In position mode any equal pair among all positions is enough, and positions
                    // without a file never match.
                    if (pos1.file != null && pos1.equals(pos2)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public WarningsDuplicates byLine(@NotNull String... names) {
        // Each call adds one independent filter that captures its own list of names, so the order
        // of names matters only within a single call.
        mFilters.add((warning1, warning2) -> filterPosition(warning1, warning2, true, Arrays.asList(names)));
        return this;
    }

    public WarningsDuplicates byPosition(@NotNull String... names) {
        mFilters.add((warning1, warning2) -> filterPosition(warning1, warning2, false, Arrays.asList(names)));
        return this;
    }

    public WarningsDuplicates add(@NotNull BiPredicate<Warning, Warning> filter) {
        mFilters.add(filter);
        return this;
    }

    public void removeFrom(@NotNull WarningsSet warnings) {
        // Warnings are collected first because removing from the set while iterating it would
        // break the iteration. As a result, a warning that is itself removed can still cause
        // others to be removed.
        final List<Warning> removed = new ArrayList<>();
        for (Warning w1 : warnings) {
            if (w1.positions.isEmpty()) {
                continue;
            }
            warnings.stream()
                    .filter(w2 -> w1 != w2)
                    .filter(w2 -> !w2.positions.isEmpty())
                    .filter(w2 -> mFilters.stream().anyMatch(f -> f.test(w1, w2)))
                    .forEach(removed::add);
        }

        warnings.removeAll(removed);
    }
}

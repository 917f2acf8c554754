/*
 * Keeps rules annotated with DuplicateRule consistent with the primary rule named in their
 * annotation. The constructor collects the annotated rules. disableDuplicates first carries a
 * user's disabling across each pair, then applies the pairs from getPriorities. It turns off the
 * lower-priority rule whenever the higher one is still enabled. As a result, at most one rule of
 * each pair stays enabled.
 */
package com.pelsatec.utility;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.rules.PelsaTecRule;
import com.pelsatec.rules.annotation.DuplicateRule;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class DuplicateWarningsHandler {

    private final List<PelsaTecRule> rules;
    private final List<PelsaTecRule> duplicates;
    private final AnalyzerConfig config;

    public DuplicateWarningsHandler(AnalyzerConfig config, List<PelsaTecRule> rules) {
        this.rules = rules;
        this.config = config;
        // A filtered subset in rules order that shares the same rule objects, so toggling one
        // affects both lists.
        duplicates = rules.stream()
                .filter(x -> x.getClass().isAnnotationPresent(DuplicateRule.class))
                .collect(Collectors.toList());
    }

    public void disableDuplicates() {
        // The primary is matched by exact class equality, and null is kept if no rule of that
        // class is present.
        List<Pair<PelsaTecRule, PelsaTecRule>> primaryRules = duplicates.stream()
                .map(duplicate -> Pair.of(
                        rules.stream()
                                .filter(x -> duplicate.getClass().getAnnotation(DuplicateRule.class).primary().equals(x.getClass()))
                                .findFirst().orElse(null),
                        duplicate
                ))
                .collect(Collectors.toList());


        for (Pair<PelsaTecRule, PelsaTecRule> pair : primaryRules) {
            PelsaTecRule primaryRule = pair.getLeft();
            PelsaTecRule duplicateRule = pair.getRight();
            // Example: listing duplicate D in disabledWarnings also disables its primary P, unless
            // P is in additionalWarnings; the next check is the mirror case.
            if (config.disabledWarnings.contains(duplicateRule.getName()) &&
                    !config.additionalWarnings.contains(primaryRule.getName())) {
                primaryRule.setEnabled(false);
            }

            if (config.disabledWarnings.contains(primaryRule.getName()) &&
                    !config.additionalWarnings.contains(duplicateRule.getName())) {

                duplicateRule.setEnabled(false);
            }
        }

        // Priority names are matched against getName, and orElseThrow throws when no rule has that
        // name. A primary's getName must therefore equal its simple class name.
        List<Pair<String, String>> priorities = getPriorities();

        priorities.forEach(priorityPair -> {
            PelsaTecRule higherPriorityRule = rules.stream()
                    .filter(x -> x.getName().equals(priorityPair.getLeft()))
                    .findFirst()
                    .orElseThrow();

            PelsaTecRule lowerPriorityRule = rules.stream()
                    .filter(x -> x.getName().equals(priorityPair.getRight()))
                    .findFirst()
                    .orElseThrow();

            // If the higher rule was disabled above, the lower one keeps its state; e.g. P high
            // and enabled leaves D disabled.
            if (higherPriorityRule.isEnabled()) {
                lowerPriorityRule.setEnabled(false);
            }
        });
    }

    /**
     * Builds one pair per duplicate, in the same order. HIGH puts the duplicate first and any
     * other priority puts the primary first.
     */
    public List<Pair<String, String>> getPriorities() {
        List<Pair<String, String>> priorities = new ArrayList<>();
        for (PelsaTecRule duplicateRule : duplicates) {
            var duplicateAnnotation = duplicateRule.getClass().getAnnotation(DuplicateRule.class);
            var primaryRuleName = duplicateAnnotation.primary().getSimpleName();

            String higherPriorityRule;
            String lowerPriorityRule;

            if (duplicateAnnotation.priority() == DuplicateRule.Priority.HIGH) {
                higherPriorityRule = duplicateRule.getName();
                lowerPriorityRule = primaryRuleName;
            } else {
                higherPriorityRule = primaryRuleName;
                lowerPriorityRule = duplicateRule.getName();
            }

            priorities.add(Pair.of(higherPriorityRule, lowerPriorityRule));
        }
        return priorities;
    }
}

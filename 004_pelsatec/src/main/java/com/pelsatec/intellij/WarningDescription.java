/*
 * Value object for one diagnostic rule. Its group and language are derived once from the rule name
 * through WarningCategorizer, and equality depends on the name alone.
 */
package com.pelsatec.intellij;

import com.pelsatec.WarningCategorizer;
import com.pelsatec.WarningGroup;
import com.pelsatec.WarningLanguage;

import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * A diagnostic rule as listed on the Warnings settings page: its name (for example "V501"), its
 * description and the group and language its code range belongs to.
 */
public class WarningDescription {
    @NotNull
    private final String name;
    @NotNull
    private final String description;
    @NotNull
    private final WarningGroup group;
    @NotNull
    private final WarningLanguage language;

    public WarningDescription(@NotNull String name, @NotNull String description) {
        this.name = name;
        this.description = description;
        // Computed once here, so getGroup and getLanguage are plain reads. The pair's key is the
        // group and its value is the language.
        final Pair<WarningGroup, WarningLanguage> groupAndLanguage = WarningCategorizer.byName(name);
        this.group = groupAndLanguage.getKey();
        this.language = groupAndLanguage.getValue();
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public WarningGroup getGroup() {
        return group;
    }

    @NotNull
    public WarningLanguage getLanguage() {
        return language;
    }

    @Override
    public boolean equals(Object o) {
        // Two descriptions with the same code but different texts are equal. A HashSet, such as
        // the one built in getWarningsDescriptions, keeps only one of them; hashCode also uses the
        // name alone to stay consistent.
        return o instanceof WarningDescription other && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}

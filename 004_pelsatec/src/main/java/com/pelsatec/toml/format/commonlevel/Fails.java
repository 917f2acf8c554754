/*
 * Stores the override and append arrays of the fails setting as raw RuleControl entries and
 * narrows them to FailValidRuleControl when AppendOrOverride asks for them. Setters accept only
 * entries that are already narrowed, so nothing needs checking on the way in.
 */
package com.pelsatec.toml.format.commonlevel;

import com.pelsatec.toml.format.parsers.FailValidRuleControl;
import com.pelsatec.toml.format.parsers.RuleControl;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@Defaulting
public class Fails extends AppendOrOverride<FailValidRuleControl> implements TomlSerializable {

    /**
     * Stays null until set, and a null list is what getOverrideOrAppend reads as not given.
     */
    @Key("override")
    @Nullable
    @SuppressWarnings("FieldMayBeFinal") // toml deserialization
    private List<RuleControl> override = null;

    @Key("append")
    @Nullable
    @SuppressWarnings("FieldMayBeFinal") //toml deserialization
    private List<RuleControl> append = null;

    @Override
    @Nullable
    protected final List<? extends FailValidRuleControl> getOverride() {
        // Entries of any other RuleControl type are dropped here, on each call, and a new
        // unmodifiable list is built.
        return filter(override, FailValidRuleControl.class);
    }

    @Override
    @Nullable
    protected final List<? extends FailValidRuleControl> getAppend() {
        return filter(append, FailValidRuleControl.class);
    }

    @Override
    public void setOverride(@Nullable List<? extends FailValidRuleControl> override) {
        // List.copyOf throws NullPointerException if any element is null.
        this.override = override == null ? null : List.copyOf(override);
    }

    @Override
    public void setAppend(@Nullable List<? extends FailValidRuleControl> append) {
        this.append = append == null ? null : List.copyOf(append);
    }

}

/*
 * Keeps the override and append arrays of the rules setting as RuleControl and gives
 * AppendOrOverride only the ValidRuleControl entries. From these it picks override or append, or
 * reports a conflict or that neither was given.
 */
package com.pelsatec.toml.format.commonlevel;

import com.pelsatec.toml.format.parsers.RuleControl;
import com.pelsatec.toml.format.parsers.ValidRuleControl;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@Defaulting
public class Rules extends AppendOrOverride<ValidRuleControl> implements TomlSerializable {

    /**
     * If both this and append hold lists, even empty ones, the state is INVALID_COMBINATION with
     * an empty value.
     */
    @Key("override")
    @Nullable
    private List<RuleControl> override = null;

    @Key("append")
    @Nullable
    private List<RuleControl> append = null;

    @Override
    @Nullable
    protected final List<? extends ValidRuleControl> getOverride() {
        // Filtering runs on every call and builds a new unmodifiable list, while null stays null.
        return filter(override, ValidRuleControl.class);
    }

    @Override
    @Nullable
    protected final List<? extends ValidRuleControl> getAppend() {
        return filter(append, ValidRuleControl.class);
    }

    @Override
    public void setOverride(@Nullable List<? extends ValidRuleControl> override) {
        // Null clears the setting.
        this.override = override == null ?
                null :
                List.copyOf(override);
    }

    @Override
    public void setAppend(@Nullable List<? extends ValidRuleControl> append) {
        this.append = append == null ?
                null :
                List.copyOf(append);
    }

}

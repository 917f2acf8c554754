/*
 * Groups the per-analyzer sections of the user-level TOML. The golang and javascript tables use
 * the append/override settings class, while the all table uses the plain-list class. All three are
 * exposed through the shared CommonAnalyzersSettings interface. Each object is created once with
 * this instance and returned by reference, so edits made through a getter change the stored
 * settings.
 */
package com.pelsatec.toml.format.userlevel;

import com.pelsatec.toml.format.commonlevel.Analyzers;
import com.pelsatec.toml.format.commonlevel.CommonAnalyzersSettings;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import org.jetbrains.annotations.NotNull;

@Defaulting
public class UserLevelAnalyzers implements Analyzers, TomlSerializable {
    @Key("golang")
    private final @NotNull AnalyzerSettingsWithOverrideAndAppend golang = new AnalyzerSettingsWithOverrideAndAppend();

    @Key("javascript")
    private final @NotNull AnalyzerSettingsWithOverrideAndAppend javascript = new AnalyzerSettingsWithOverrideAndAppend();

    @Key("all")
    private final @NotNull AnalyzerSettingsWithoutOverrideAndAppend all = new AnalyzerSettingsWithoutOverrideAndAppend();

    @Override
    public @NotNull CommonAnalyzersSettings getGolang() {
        return golang;
    }

    @Override
    public @NotNull CommonAnalyzersSettings getJavascript() {
        return javascript;
    }

    @Override
    public @NotNull CommonAnalyzersSettings getAll() {
        return all;
    }
}

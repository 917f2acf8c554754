/*
 * Three analyzer settings blocks are held under the TOML keys golang, javascript and all. Each
 * block is created eagerly, so it is present even when its table is absent. The getters hand out
 * the same mutable objects, typed only as CommonAnalyzersSettings, so changes made through them
 * alter this instance.
 */
package com.pelsatec.toml.format.projectlevel;

import com.pelsatec.toml.format.commonlevel.Analyzers;
import com.pelsatec.toml.format.commonlevel.CommonAnalyzersSettings;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import org.jetbrains.annotations.NotNull;

@Defaulting
public class ProjectLevelAnalyzers implements Analyzers, TomlSerializable {

    @Key("golang")
    @NotNull
    private final AnalyzerSettingsWithOverrideAndAppend golang = new AnalyzerSettingsWithOverrideAndAppend();

    @Key("javascript")
    @NotNull
    private final AnalyzerSettingsWithOverrideAndAppend javascript = new AnalyzerSettingsWithOverrideAndAppend();

    @Key("all")
    @NotNull
    private final AnalyzerSettingsWithOverrideAndAppend all = new AnalyzerSettingsWithOverrideAndAppend();

    @NotNull
    @Override
    public CommonAnalyzersSettings getGolang() {
        return golang;
    }

    @NotNull
    @Override
    public CommonAnalyzersSettings getJavascript() {
        return javascript;
    }

    @NotNull
    @Override
    public CommonAnalyzersSettings getAll() {
        return all;
    }

}

/*
 * Lists the supported IDEs and, for each, binds two TOML keys to functions that read the matching
 * typed section from a parsed common-level settings object: one pair for the analyzers table and
 * one for the plugins table. Callers use key() to address the TOML and getter().get(settings) to
 * fetch the section. WEBSTORM maps to javascript and WebStorm, GOLAND to golang and GoLand.
 */
package com.pelsatec.intellij.toml;

import com.pelsatec.toml.format.commonlevel.CommonAnalyzersSettings;
import com.pelsatec.toml.format.commonlevel.CommonLevelSettingsObject;
import com.pelsatec.toml.format.commonlevel.CommonPluginsSettings;
import com.pelsatec.toml.format.commonlevel.TomlSecondLevelSection;

import io.github.wasabithumb.jtoml.key.TomlKey;

import org.jetbrains.annotations.NotNull;

public enum IdeType {
    /**
     * The analyzer key is a lowercase language name, while the plugin key is the capitalized IDE
     * name; analyzer sections are read through getter methods, plugin sections through public
     * fields.
     */
    WEBSTORM(
            new TomlKeyToGetter<>() {
                @Override
                public @NotNull TomlKey key() {
                    return TomlKey.parse("javascript");
                }

                @Override
                public @NotNull CommonLevelSettingsObjectGetter<CommonAnalyzersSettings> getter() {
                    return settingsObject -> settingsObject.getAnalyzers().getJavascript();
                }
            },
            new TomlKeyToGetter<>() {
                @Override
                public @NotNull TomlKey key() {
                    return TomlKey.parse("WebStorm");
                }

                @Override
                public @NotNull CommonLevelSettingsObjectGetter<CommonPluginsSettings> getter() {
                    return settingsObject -> settingsObject.getPlugins().WebStorm;
                }
            }
    ),
    GOLAND(
            new TomlKeyToGetter<>() {
                @Override
                public @NotNull TomlKey key() {
                    return TomlKey.parse("golang");
                }

                @Override
                public @NotNull CommonLevelSettingsObjectGetter<CommonAnalyzersSettings> getter() {
                    return settingsObject -> settingsObject.getAnalyzers().getGolang();
                }
            },
            new TomlKeyToGetter<>() {
                @Override
                public @NotNull TomlKey key() {
                    return TomlKey.parse("GoLand");
                }

                @Override
                public @NotNull CommonLevelSettingsObjectGetter<CommonPluginsSettings> getter() {
                    return settingsObject -> settingsObject.getPlugins().GoLand;
                }
            }
    );

    /**
     * Reads one second-level section from a settings object; the annotation requires a non-null
     * result.
     */
    @FunctionalInterface
    protected interface CommonLevelSettingsObjectGetter<G extends TomlSecondLevelSection> {
        @NotNull G get(@NotNull CommonLevelSettingsObject settingsObject);
    }

    /**
     * Pairs a TOML key with the getter for the same section, so each IDE's key and lookup stay in
     * step.
     */
    protected interface TomlKeyToGetter<G extends TomlSecondLevelSection> {
        @NotNull TomlKey key();

        @NotNull CommonLevelSettingsObjectGetter<@NotNull G> getter();
    }

    @SuppressWarnings("unchecked")
    final @NotNull TomlKeyToGetter<CommonAnalyzersSettings> analyzer;
    @SuppressWarnings("unchecked")
    final @NotNull TomlKeyToGetter<CommonPluginsSettings> plugin;

    @SuppressWarnings("unused")
    IdeType(
            @NotNull TomlKeyToGetter<CommonAnalyzersSettings> analyzer,
            @NotNull TomlKeyToGetter<CommonPluginsSettings> plugin
    ) {
        this.analyzer = analyzer;
        this.plugin = plugin;
    }

}

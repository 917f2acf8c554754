/*
 * Keeps the TOML override and append arrays of analysis paths and hands them to AppendOrOverride,
 * which decides which one applies. Getters pass on only the ValidAnalysisPath entries, and setters
 * store an unmodifiable copy.
 */
package com.pelsatec.toml.format.commonlevel;

import com.pelsatec.toml.format.parsers.AnalysisPath;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@Defaulting
public class AnalysisPaths extends AppendOrOverride<ValidAnalysisPath> implements TomlSerializable {

    /**
     * Null means unset. When this and append are both non-null, getOverrideOrAppend reports
     * INVALID_COMBINATION.
     */
    @Key("override")
    @Nullable
    private List<AnalysisPath> override = null;

    @Key("append")
    @Nullable
    private List<AnalysisPath> append = null;

    @Override
    @Nullable
    protected final List<? extends ValidAnalysisPath> getOverride() {
        // Three entries with one that is not a ValidAnalysisPath give two. If none pass, the
        // result is an empty list, not null, so override still counts as set.
        return filter(override, ValidAnalysisPath.class);
    }

    @Override
    @Nullable
    protected final List<? extends ValidAnalysisPath> getAppend() {
        return filter(append, ValidAnalysisPath.class);
    }

    @Override
    public void setOverride(@Nullable List<? extends ValidAnalysisPath> value) {
        override = value == null ?
                null :
                List.copyOf(value);
    }

    @Override
    public void setAppend(@Nullable List<? extends ValidAnalysisPath> value) {
        append = value == null ?
                null :
                List.copyOf(value);
    }

}

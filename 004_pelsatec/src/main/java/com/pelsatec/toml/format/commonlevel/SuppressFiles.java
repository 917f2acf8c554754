/*
 * Holds the suppress-files override and append arrays as Path lists and hands them unchanged to
 * AppendOrOverride, which reports whether one, neither or both were given. Both setters throw
 * UnsupportedOperationException, so no caller can replace these lists through the AppendOrOverride
 * methods.
 */
package com.pelsatec.toml.format.commonlevel;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@Defaulting
public class SuppressFiles extends AppendOrOverride<Path> implements TomlSerializable {

    @Key("override")
    @Nullable
    @SuppressWarnings("FieldMayBeFinal") //toml deserialization
    private List<Path> override = null;

    @Key("append")
    @Nullable
    @SuppressWarnings("FieldMayBeFinal") // toml deserialization
    private List<Path> append = null;

    @Override
    @Nullable
    protected final List<? extends Path> getOverride() {
        // Returned without filtering or copying, unlike the other subclasses, and null means not
        // given.
        return override;
    }

    @Override
    @Nullable
    protected final List<? extends Path> getAppend() {
        return append;
    }

    // override method for append or override is not needed - all values is Path and strings
    @Override
    public void setOverride(@Nullable List<? extends Path> override) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAppend(@Nullable List<? extends Path> append) {
        throw new UnsupportedOperationException();
    }

}

package com.pelsatec.toml.format.commonlevel;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import org.jetbrains.annotations.Nullable;

/**
 * Source tree root settings.
 */
@Defaulting
public class SourceTreeRoot implements TomlSerializable {

    /**
     * use-project-directory field.
     */
    @Key("use-project-directory")
    @Nullable
    public Boolean useProjectDirectory = null;

    /**
     * path field.
     */
    @Key("path")
    @Nullable
    public String path = null;

}

package com.pelsatec.toml.format.commonlevel;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Plugins settings
 */
@Defaulting
public class Plugins implements TomlSerializable {

    /**
     * GoLand plugin settings.
     */
    @Key("GoLand")
    @NotNull
    public final CommonPluginsSettings GoLand = new CommonPluginsSettings();

    /**
     * WebStorm plugin settings.
     */
    @Key("WebStorm")
    @NotNull public final CommonPluginsSettings WebStorm = new CommonPluginsSettings();

    /**
     * All plugin settings.
     */
    @Key("all")
    @NotNull public final CommonPluginsSettings all = new CommonPluginsSettings();

}

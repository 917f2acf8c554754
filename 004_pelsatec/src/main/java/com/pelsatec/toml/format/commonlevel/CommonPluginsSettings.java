package com.pelsatec.toml.format.commonlevel;

import com.pelsatec.toml.HelpLanguage;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import org.jetbrains.annotations.Nullable;

/**
 * The common plugin's analyzing settings .
 */
@Defaulting
public class CommonPluginsSettings implements TomlSecondLevelSection, TomlSerializable {

    /**
     * help-language field.
     * Optional.
     */
    @Key("help-language")
    @Nullable
    public HelpLanguage helpLanguage = null;

}

package com.pelsatec.toml.format.commonlevel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @param value - listening values, that was set
 */
public record SettingStateAndValue<E>(@NotNull TomlArraySettingState state, @NotNull List<? extends E> value) {
}

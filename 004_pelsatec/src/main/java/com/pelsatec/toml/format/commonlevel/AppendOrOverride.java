package com.pelsatec.toml.format.commonlevel;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TOML array setting given either under override or under append, but not both.
 * getOverrideOrAppend reports which key was used.
 */
public abstract class AppendOrOverride<E> {

    @Nullable
    protected abstract List<? extends E> getOverride();

    @Nullable
    protected abstract List<? extends E> getAppend();

    public abstract void setOverride(@Nullable List<? extends E> override);

    public abstract void setAppend(@Nullable List<? extends E> append);

    /**
     * Filter the incoming list to avoid unsafe assignments.
     *
     * @param list - incoming list
     * @param validTomlArrayValueFilter - class with valid values of the incoming list
     * @return - filter and already sure typed list
     */
    @Nullable
    public static <E> List<? extends E> filter(@Nullable List<?> list, @NotNull Class<? extends E> validTomlArrayValueFilter) {
        // An absent key stays null, so callers can tell it apart from an empty array.
        if (list == null) return null;
        // Elements of other types are dropped rather than failing, and toList gives an
        // unmodifiable list.
        return list.stream()
                .filter(validTomlArrayValueFilter::isInstance)
                .map(validTomlArrayValueFilter::cast)
                .toList();
    }

    /**
     * Get the state of the setting, which values were selected by the user and the values itself.
     *
     * @return - setting state and valid values for setting
     */
    @NotNull
    public SettingStateAndValue<E> getOverrideOrAppend() {
        List<? extends E> override = getOverride();
        List<? extends E> append = getAppend();

        // Setting both keys is rejected with an empty value instead of picking one of them.
        if (override != null && append != null) {
            return new SettingStateAndValue<>(TomlArraySettingState.INVALID_COMBINATION, Collections.emptyList());
        } else if (override == null && append == null) {
            return new SettingStateAndValue<>(TomlArraySettingState.APPEND_AND_OVERRIDE_IS_EMPTY, Collections.emptyList());
        } else if (override != null) {
            return new SettingStateAndValue<>(TomlArraySettingState.FROM_OVERRIDE, override);
        } else {
            return new SettingStateAndValue<>(TomlArraySettingState.FROM_APPEND, append);
        }
    }

}

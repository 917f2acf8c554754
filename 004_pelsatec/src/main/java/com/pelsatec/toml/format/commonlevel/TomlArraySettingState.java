package com.pelsatec.toml.format.commonlevel;

/**
 * State of the fails, rules and analysis paths settings.
 */
public enum TomlArraySettingState {
    INVALID_COMBINATION(false),
    APPEND_AND_OVERRIDE_IS_EMPTY(false),
    /**
     * Only FROM_OVERRIDE sets shouldOverrideIfNotEmpty. The append, empty and invalid states leave
     * it false.
     */
    FROM_OVERRIDE(true),
    FROM_APPEND(false);

    /**
     * set shouldOverrideIfNotEmpty = true if value from override should be the prefer on merging with
     * data in config.
     */
    public final boolean shouldOverrideIfNotEmpty;

    TomlArraySettingState(boolean shouldOverrideIfNotEmpty) {
        this.shouldOverrideIfNotEmpty = shouldOverrideIfNotEmpty;
    }

}

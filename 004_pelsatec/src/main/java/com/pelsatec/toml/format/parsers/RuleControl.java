/*
 * Common sealed type for parsed rule controls, each of which can produce its TOML string.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.toml.TomlValueToStringConverter;

public sealed interface RuleControl extends TomlValueToStringConverter
    permits ValidRuleControl, BaseRuleControl {}

/*
 * Valid rule controls can be asked whether a rule or group id falls under them and whether they
 * switch it off.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public sealed interface ValidRuleControl extends RuleControl
    permits SingleRuleControl, GroupRuleControl, RangeRuleControl, FailValidRuleControl {
  boolean includeId(@NotNull String id);

  boolean isDisabled();
}

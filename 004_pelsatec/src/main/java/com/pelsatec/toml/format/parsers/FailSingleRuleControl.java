/*
 * Single-code control that the parser picks when the code falls in the FAILS warning group.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public final class FailSingleRuleControl
    extends SingleRuleControl implements FailValidRuleControl {
  FailSingleRuleControl(@NotNull String ruleId, boolean isDisabled) {
    super(ruleId, isDisabled);
  }
}

/*
 * Valid control for one rule code. It matches an id only by exact string equality with the code it
 * was built from, so V565 does not match V0565.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public non-sealed class SingleRuleControl extends BaseRuleControl implements ValidRuleControl {
  @NotNull
  public final String ruleId;

  SingleRuleControl(
      @NotNull String ruleId,
      boolean isDisabled
  ) {
    super(ruleId, isDisabled);
    this.ruleId = ruleId;
  }

  @Override
  public boolean includeId(@NotNull String id) {
    return getRulesIds().equals(id);
  }
}

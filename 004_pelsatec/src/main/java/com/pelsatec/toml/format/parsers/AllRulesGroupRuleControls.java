/*
 * Rule control for the ALL id. It has two shared instances, one on and one off, which the base
 * class writes as "ALL=on" or "ALL=off", and it matches every rule id it is asked about.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public final class AllRulesGroupRuleControls extends BaseRuleControl implements FailValidRuleControl {
  public static final String ALL_ID = "ALL";

  public static final AllRulesGroupRuleControls ENABLED = new AllRulesGroupRuleControls(false);
  public static final AllRulesGroupRuleControls DISABLED = new AllRulesGroupRuleControls(true);

  private AllRulesGroupRuleControls(boolean isDisabled) {
    super(ALL_ID, isDisabled);
  }

  @Override
  public boolean includeId(@NotNull String id) {
    return true;
  }
}

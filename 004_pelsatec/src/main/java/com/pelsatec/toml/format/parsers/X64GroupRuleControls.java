/*
 * Holds the two shared controls for the "64-bit" group, anonymous on and off subclasses that both
 * report the VIVA64 warning group.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningGroup;

import org.jetbrains.annotations.NotNull;

public class X64GroupRuleControls {
  @NotNull
  public static final String X64_ID = "64-bit";

  private X64GroupRuleControls() {
  }

  /**
   * Read on each getGroup call, not while the two instances below are being built.
   */
  @NotNull
  private static final WarningGroup GROUP = WarningGroup.VIVA64;

  public static final EnabledGroupRuleControl ENABLED = new EnabledGroupRuleControl(X64_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };

  public static final DisabledGroupRuleControl DISABLED = new DisabledGroupRuleControl(X64_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };
}

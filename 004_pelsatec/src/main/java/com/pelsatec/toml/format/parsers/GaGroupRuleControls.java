/*
 * Provides the enabled and disabled rule controls keyed "GA" as shared constants. Both report
 * WarningGroup.GA as their group.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningGroup;

import org.jetbrains.annotations.NotNull;

public class GaGroupRuleControls {
  @NotNull
  public static final String GA_ID = "GA";

  private GaGroupRuleControls() {
  }

  /**
   * Static fields are set in source order, so keeping GROUP above the controls stops getGroup from
   * returning null while they are built.
   */
  @NotNull
  private static final WarningGroup GROUP = WarningGroup.GA;

  public static final EnabledGroupRuleControl ENABLED = new EnabledGroupRuleControl(GA_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };

  public static final DisabledGroupRuleControl DISABLED = new DisabledGroupRuleControl(GA_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };
}

/*
 * Provides the enabled and disabled rule controls keyed "OP" as shared constants. Both report the
 * OPTIMIZATION warning group.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningGroup;

import org.jetbrains.annotations.NotNull;

public class OpGroupRuleControls {
  @NotNull
  public static final String OP_ID = "OP";

  private OpGroupRuleControls() {
  }

  /**
   * Static fields are set in source order, so GROUP stays above the controls so that getGroup
   * never returns null while they are being built.
   */
  @NotNull
  private static final WarningGroup GROUP = WarningGroup.OPTIMIZATION;

  public static final EnabledGroupRuleControl ENABLED = new EnabledGroupRuleControl(OP_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };

  public static final DisabledGroupRuleControl DISABLED = new DisabledGroupRuleControl(OP_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };
}

/*
 * Provides the enabled and disabled rule controls keyed "CS" as shared constants. Both report the
 * CUSTOMER_SPECIFIC warning group.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningGroup;

import org.jetbrains.annotations.NotNull;

public class CsGroupRuleControls {
  @NotNull
  public static final String CS_ID = "CS";

  private CsGroupRuleControls() {
  }

  /**
   * GROUP must stay above ENABLED and DISABLED: static initializers run in source order, so
   * otherwise getGroup could return null while those controls are constructed.
   */
  @NotNull
  private static final WarningGroup GROUP = WarningGroup.CUSTOMER_SPECIFIC;

  public static final EnabledGroupRuleControl ENABLED = new EnabledGroupRuleControl(CS_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };

  public static final DisabledGroupRuleControl DISABLED = new DisabledGroupRuleControl(CS_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };
}

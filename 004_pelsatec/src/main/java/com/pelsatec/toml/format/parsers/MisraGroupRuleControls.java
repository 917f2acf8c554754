/*
 * Provides the enabled and disabled rule controls for the MISRA warning group as shared constants.
 * Both use the id "MISRA" and report WarningGroup.MISRA.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningGroup;

import org.jetbrains.annotations.NotNull;

public class MisraGroupRuleControls {
  @NotNull
  public static final String MISRA_ID = "MISRA";

  private MisraGroupRuleControls() {
  }

  /**
   * GROUP must precede ENABLED and DISABLED because static fields are set in source order;
   * otherwise getGroup could return null during their construction.
   */
  @NotNull
  private static final WarningGroup GROUP = WarningGroup.MISRA;

  public static final EnabledGroupRuleControl ENABLED = new EnabledGroupRuleControl(MISRA_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };

  public static final DisabledGroupRuleControl DISABLED = new DisabledGroupRuleControl(MISRA_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };
}

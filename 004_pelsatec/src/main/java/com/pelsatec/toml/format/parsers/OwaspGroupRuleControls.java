/*
 * Provides the enabled and disabled rule controls for the OWASP warning group as shared constants.
 * Both use the id "OWASP" and report WarningGroup.OWASP.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningGroup;

import org.jetbrains.annotations.NotNull;

public class OwaspGroupRuleControls {
  @NotNull
  public static final String OWASP_ID = "OWASP";

  private OwaspGroupRuleControls() {
  }

  /**
   * GROUP must stay above ENABLED and DISABLED: static initializers run in source order, so
   * otherwise getGroup could return null while those controls are constructed.
   */
  @NotNull
  private static final WarningGroup GROUP = WarningGroup.OWASP;

  public static final EnabledGroupRuleControl ENABLED = new EnabledGroupRuleControl(OWASP_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };

  public static final DisabledGroupRuleControl DISABLED = new DisabledGroupRuleControl(OWASP_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };
}

/*
 * Provides the enabled and disabled rule controls for the AUTOSAR warning group as shared
 * constants. Both use the id "AUTOSAR" and report WarningGroup.AUTOSAR.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningGroup;

import org.jetbrains.annotations.NotNull;

public class AutosarGroupRuleControls {
  @NotNull
  public static final String AUTOSAR_ID = "AUTOSAR";

  private AutosarGroupRuleControls() {
  }

  /**
   * Static fields are set in source order, so GROUP is set before the two controls below are
   * built; moved after them, getGroup would return null if called during their construction.
   */
  @NotNull
  private static final WarningGroup GROUP = WarningGroup.AUTOSAR;

  public static final EnabledGroupRuleControl ENABLED = new EnabledGroupRuleControl(AUTOSAR_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };

  public static final DisabledGroupRuleControl DISABLED = new DisabledGroupRuleControl(AUTOSAR_ID) {
    @Override
    @NotNull
    public WarningGroup getGroup() {
      return GROUP;
    }
  };
}

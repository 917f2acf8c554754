/*
 * Valid control for a named warning group. Subclasses supply the group enum, and the id string
 * doubles as the group name.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningCategorizer;
import com.pelsatec.WarningGroup;

import org.jetbrains.annotations.NotNull;

public abstract non-sealed class GroupRuleControl extends BaseRuleControl implements ValidRuleControl {
  GroupRuleControl(
      @NotNull String rulesIds,
      boolean isDisabled
  ) {
    super(rulesIds, isDisabled);
  }

  @NotNull
  public String getGroupId() {
    return getRulesIds();
  }

  @NotNull
  public abstract WarningGroup getGroup();

  // Matches the group name itself, or any rule id that the categorizer places in this control's
  // group.
  @Override
  public boolean includeId(@NotNull String id) {
    return getGroupId().equals(id) || WarningCategorizer.byName(id).getKey() == getGroup();
  }
}

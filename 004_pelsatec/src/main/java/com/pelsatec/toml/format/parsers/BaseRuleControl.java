package com.pelsatec.toml.format.parsers;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Разновидности: - одиночное правило (конкретный код ошибки, например V565);
 * - группа правил (ALL или именованная группа); - RANGE из двух конкретных кодов ошибок;
 * - неправильное правило: некорректное имя группы, некорректный код ошибки или состояние.
 */
public abstract sealed class BaseRuleControl
    implements RuleControl
    permits AllRulesGroupRuleControls, GroupRuleControl, RangeRuleControl, SingleRuleControl,
    InvalidRuleControl {
  @NotNull
  public static final String ON = "on";

  @NotNull
  public static final String OFF = "off";

  @NotNull
  private final String rulesIds;

  @NotNull
  public String getRulesIds() {
    return rulesIds;
  }

  private final boolean isDisabled;

  public boolean isDisabled() {
    return isDisabled;
  }

  BaseRuleControl(@NotNull String rulesIds, boolean isDisabled) {
    this.rulesIds = rulesIds;
    this.isDisabled = isDisabled;
  }

  /**
   * Builds "ids=on" or "ids=off". For example, "V565" disabled gives "V565=off", the same form the
   * parser reads back.
   */
  @NotNull
  public static String createRuleControlTomlString(@NotNull String ruleIds, boolean isDisabled) {
    return ruleIds + "=" + (isDisabled ? OFF : ON);
  }

  @Override
  @NotNull
  public String getTomlString() {
    return createRuleControlTomlString(getRulesIds(), isDisabled());
  }

  /**
   * The concrete subclass is not compared. A fail control and a plain single control with equal id
   * and state are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof BaseRuleControl that) {
      return this.isDisabled == that.isDisabled
          && Objects.equals(this.rulesIds, that.rulesIds);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.rulesIds, this.isDisabled);
  }
}

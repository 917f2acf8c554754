/*
 * Valid control for a range of rule codes such as V501-V503. It is stored as "V501-V503" and
 * expanded at construction into the list V501, V502, V503, which includeId searches by exact
 * string.
 */
package com.pelsatec.toml.format.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;

public non-sealed class RangeRuleControl extends BaseRuleControl implements ValidRuleControl {
  @NotNull
  public static final String RULES_RANGE_SPLITTER = "-";

  @NotNull
  public final String startRuleId;

  @NotNull
  public final String endRuleId;

  @NotNull
  public final List<String> ruleIdsRange = new ArrayList<>();

  RangeRuleControl(
      @NotNull String startRuleId,
      @NotNull String endRuleId,
      boolean isDisabled
  ) {
    super(startRuleId + RULES_RANGE_SPLITTER + endRuleId, isDisabled);
    this.startRuleId = startRuleId;
    this.endRuleId = endRuleId;

    // Called last, so startRuleId and endRuleId are already set when a subclass override reads
    // them.
    initRulesIdsRange();
  }

  protected void initRulesIdsRange() {
    final int startRuleNumber = RuleControlsParser.parseRuleIdAsInt(startRuleId);
    final int endRuleNumber = RuleControlsParser.parseRuleIdAsInt(endRuleId);
    ruleIdsRange.addAll(
        IntStream.range(startRuleNumber, endRuleNumber + 1)
            .mapToObj(r -> RuleControlsParser.V + r)
            .toList());
  }

  @Override
  public boolean includeId(@NotNull String id) {
    return ruleIdsRange.contains(id);
  }
}

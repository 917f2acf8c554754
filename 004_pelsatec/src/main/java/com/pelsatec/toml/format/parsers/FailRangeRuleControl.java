/*
 * Range control for rule codes in the FAILS group. It builds its id list with codes zero-padded to
 * three digits, instead of the plain numbers the parent class uses.
 */
package com.pelsatec.toml.format.parsers;

import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;

public final class FailRangeRuleControl
    extends RangeRuleControl
    implements FailValidRuleControl {
  private static final int ERROR_CODE_FROM_FAILS_GROUP_MIN_LENGTH = 3;

  FailRangeRuleControl(
      @NotNull String startRuleId,
      @NotNull String endRuleId,
      boolean isDisabled
  ) {
    super(startRuleId, endRuleId, isDisabled);
  }

  /**
   * Runs from the RangeRuleControl constructor before this object is fully built, so it may use
   * only the inherited start and end ids and static constants.
   */
  @Override
  protected void initRulesIdsRange() {
    final int startRuleNumber = RuleControlsParser.parseRuleIdAsInt(startRuleId);
    final int endRuleNumber = RuleControlsParser.parseRuleIdAsInt(endRuleId);

    ruleIdsRange.addAll(
        IntStream.range(startRuleNumber, endRuleNumber + 1)
            .mapToObj(
                ruleNumber -> {
                  final String ruleNumberString = Integer.toString(ruleNumber);
                  final int ruleNumberStringLength = ruleNumberString.length();
                  // For V1 to V3 the numbers 1, 2 and 3 each get two zeros, giving V001, V002 and
                  // V003; a two-digit 12 gets one zero and becomes V012.
                  final int leadingZerosCount = ERROR_CODE_FROM_FAILS_GROUP_MIN_LENGTH
                      - ruleNumberStringLength;
                  final String ruleNumberWithLeadingZeroes = RuleControlsParser.V
                      + "0".repeat(leadingZerosCount) + ruleNumber;
                  return ruleNumberWithLeadingZeroes;
                }
            )
            .toList());
  }

}

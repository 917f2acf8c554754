/*
 * Parses "ids=state" rule control strings into shared group instances, single-code controls, range
 * controls or InvalidRuleControl. The state must be exactly "on" or "off". The id part is then
 * checked, in this order, as the 64-bit group, a group name, one V code, or a range of V codes.
 * Whether WarningCategorizer puts a code in the FAILS group decides whether the Fail variant is
 * used. The list overload parses each string on its own and keeps the input order.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.WarningCategorizer;
import com.pelsatec.WarningGroup;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RuleControlsParser {

  public final static String V = "V";

  public static final RuleControlsParser INSTANCE = new RuleControlsParser();

  private RuleControlsParser() {}

  @NotNull
  public RuleControl parse(@NotNull String ruleControlStr) {
    // Only the first "=" splits, so "V501=on=x" yields the state "on=x" and is rejected; input
    // without "=" is invalid as a whole.
    final String[] split = ruleControlStr.split("=", 2);
    if (split.length != 2) {
      return new InvalidRuleControl(ruleControlStr);
    }
    final boolean disabled;
    final String state = split[1];
    // The comparison is case-sensitive, so "GA=ON" is invalid.
    if (state.equals(BaseRuleControl.ON)) {
      disabled = false;
    } else {
      if (!state.equals(BaseRuleControl.OFF)) {
        return new InvalidRuleControl(ruleControlStr);
      }
      disabled = true;
    }

    final String ruleIds = split[0];
    // The 64-bit group id contains the range splitter, so it is matched before the split.
    if (ruleIds.equals(X64GroupRuleControls.X64_ID)) {
      return disabled
          ? X64GroupRuleControls.DISABLED
          : X64GroupRuleControls.ENABLED;
    }
    // With limit 2, "V1-V2-V3" gives the end part "V2-V3", which fails the code check, so the
    // whole string becomes invalid.
    final String[] ruleIdsSplit = ruleIds.split(RangeRuleControl.RULES_RANGE_SPLITTER, 2);
    if (ruleIdsSplit.length == 1) {
      final String singleRuleId = ruleIdsSplit[0];
      if (singleRuleId.equals(AllRulesGroupRuleControls.ALL_ID)) {
        return disabled
            ? AllRulesGroupRuleControls.DISABLED
            : AllRulesGroupRuleControls.ENABLED;
      }
      if (singleRuleId.equals("GA")) {
        return disabled
            ? GaGroupRuleControls.DISABLED
            : GaGroupRuleControls.ENABLED;
      }
      if (singleRuleId.equals("OP")) {
        return disabled
            ? OpGroupRuleControls.DISABLED
            : OpGroupRuleControls.ENABLED;
      }
      if (singleRuleId.equals("CS")) {
        return disabled
            ? CsGroupRuleControls.DISABLED
            : CsGroupRuleControls.ENABLED;
      }
      if (singleRuleId.equals("MISRA")) {
        return disabled
            ? MisraGroupRuleControls.DISABLED
            : MisraGroupRuleControls.ENABLED;
      }
      if (singleRuleId.equals("AUTOSAR")) {
        return disabled
            ? AutosarGroupRuleControls.DISABLED
            : AutosarGroupRuleControls.ENABLED;
      }
      if (singleRuleId.equals("OWASP")) {
        return disabled
            ? OwaspGroupRuleControls.DISABLED
            : OwaspGroupRuleControls.ENABLED;
      }

      // A code in the FAILS group becomes FailSingleRuleControl, so it counts as a
      // FailValidRuleControl; any other valid code becomes a plain SingleRuleControl.
      if (isValidAnalyzerWarningErrorCode(singleRuleId)) {
        if (WarningCategorizer.byName(singleRuleId).getKey() == WarningGroup.FAILS) {
          return new FailSingleRuleControl(singleRuleId, disabled);
        }
        return new SingleRuleControl(singleRuleId, disabled);
      }
      return new InvalidRuleControl(ruleControlStr);
    } else if (ruleIdsSplit.length == 2
        && isValidAnalyzerWarningErrorCode(ruleIdsSplit[0])
        && isValidAnalyzerWarningErrorCode(ruleIdsSplit[1])
        && isValidRulesWarningCodesRange(ruleIdsSplit[0], ruleIdsSplit[1])
    ) {
      final String startErrorCode = ruleIdsSplit[0];
      final String endErrorCode = ruleIdsSplit[1];

      final boolean startInFailGroup =
          WarningCategorizer.byName(startErrorCode).getKey() == WarningGroup.FAILS;
      final boolean endInFailGroup =
          WarningCategorizer.byName(endErrorCode).getKey() == WarningGroup.FAILS;

      // A range with one end inside the FAILS group and the other outside it is returned as
      // invalid.
      if (startInFailGroup && endInFailGroup) {
        return new FailRangeRuleControl(startErrorCode, endErrorCode, disabled);
      } else if (!startInFailGroup && !endInFailGroup) {
        return new RangeRuleControl(startErrorCode, endErrorCode, disabled);
      } else {
        return new InvalidRuleControl(ruleControlStr);
      }
    }
    return new InvalidRuleControl(ruleControlStr);
  }

  @NotNull
  public List<RuleControl> parse(@NotNull List<String> ruleControls) {
    return ruleControls.stream().map(this::parse).toList();
  }

  /**
   * True when the id starts with "V" and the rest parses as an int; "V" alone or "V5a" give false.
   */
  public static boolean isValidAnalyzerWarningErrorCode(@NotNull String ruleId) {
    if (!ruleId.startsWith(V)) {
      return false;
    }
    try {
      parseRuleIdAsInt(ruleId);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Drops the first V.length() characters without checking them and parses the rest, so "V0565"
   * gives 565; a non-numeric rest throws NumberFormatException.
   */
  public static int parseRuleIdAsInt(@NotNull String ruleId) {
    return Integer.parseInt(ruleId.substring(V.length()));
  }

  private static boolean isValidRulesWarningCodesRange(
      @NotNull String startRuleId,
      @NotNull String endRuleId
  ) {
    final int startRuleNumber = parseRuleIdAsInt(startRuleId);
    final int endRuleNumber = parseRuleIdAsInt(endRuleId);
    // Rejects zero, negative and reversed bounds, so V5-V3, V0-V2 and V5-V-3 are invalid, while
    // V3-V3 is a one-code range.
    return startRuleNumber > 0 && endRuleNumber > 0 && startRuleNumber <= endRuleNumber;
  }
}

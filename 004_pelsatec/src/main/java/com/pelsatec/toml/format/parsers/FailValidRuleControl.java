/*
 * Marks valid controls that cover FAILS-group rules, the ALL control among them.
 */
package com.pelsatec.toml.format.parsers;

public sealed interface FailValidRuleControl
    extends ValidRuleControl
    permits FailSingleRuleControl, FailRangeRuleControl, AllRulesGroupRuleControls {
}

/*
 * Keeps a rule control string that could not be parsed and writes it back verbatim rather than as
 * "ids=on".
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public final class InvalidRuleControl extends BaseRuleControl {
  InvalidRuleControl(@NotNull String rulesIds) {
    super(rulesIds, false);
  }

  @Override
  @NotNull
  public String getTomlString() {
    return getRulesIds();
  }
}

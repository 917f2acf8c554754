/*
 * Base for named rule groups whose control is fixed to on.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public abstract class EnabledGroupRuleControl extends GroupRuleControl {
  EnabledGroupRuleControl(@NotNull String groupId) {
    super(groupId, false);
  }
}

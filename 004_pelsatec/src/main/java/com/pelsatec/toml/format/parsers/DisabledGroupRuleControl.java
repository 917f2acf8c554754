/*
 * Base for named rule groups whose control is fixed to off.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public abstract class DisabledGroupRuleControl extends GroupRuleControl {
  DisabledGroupRuleControl(@NotNull String groupId) {
    super(groupId, true);
  }
}

/*
 * Defines the C++-only repository, whose define returns without registering anything when the
 * compatibility property is set.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;

public class CppCommunityRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata>
    implements CppCommunityRulesRepoInfo {
  /**
   * Constructs {@link RulesDefinition}.
   */
  public CppCommunityRulesDefinition(Configuration config) {
    super(config);
  }
}

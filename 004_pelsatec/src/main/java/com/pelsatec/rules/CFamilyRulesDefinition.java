/*
 * Defines the C-family rule repository, with the base class loading the rules and the interface
 * naming key and language.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;

public class CFamilyRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata>
    implements CFamilyRulesRepoInfo {
  /**
   * Constructs {@link RulesDefinition}.
   */
  public CFamilyRulesDefinition(Configuration config) {
    super(config);
  }
}

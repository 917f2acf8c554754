/*
 * Defines the C++ family rule repository, with the base class loading the shared C/C++ rules and
 * the interface naming key and language.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;

public class CppFamilyRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata>
    implements CppFamilyRulesRepoInfo {
  /**
   * Constructs {@link RulesDefinition}.
   */
  public CppFamilyRulesDefinition(Configuration config) {
    super(config);
  }
}

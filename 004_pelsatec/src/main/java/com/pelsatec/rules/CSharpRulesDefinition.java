/*
 * Defines the C# rule repository, with the base class loading the rules and the interface naming
 * key, language and resource.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;

public class CSharpRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata>
    implements CSharpRulesRepoInfo {
  /**
   * Constructs {@link RulesDefinition}.
   */
  public CSharpRulesDefinition(Configuration config) {
    super(config);
  }
}

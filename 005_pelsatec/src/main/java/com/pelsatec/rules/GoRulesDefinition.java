/*
 * Go rule repository using plain rule metadata; key, language and rules path come from
 * GoRulesRepoInfo.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;

public class GoRulesDefinition extends BaseRulesDefinition<BaseRulesDefinition.RuleMetadata> implements GoRulesRepoInfo {

  public GoRulesDefinition(Configuration config) {
    super(config);
  }

}

/*
 * Binds the GoRulesRepoInfo defaults to the newsonarapi base class and passes the configuration
 * straight through.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.GoRulesRepoInfo;

import org.sonar.api.config.Configuration;

public class GoRulesDefinition extends BaseRulesDefinition implements GoRulesRepoInfo {

  protected GoRulesDefinition(
      Configuration config
  ) {
    super(config);
  }
}

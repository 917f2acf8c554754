/*
 * Binds the TypeScriptRulesRepoInfo defaults to the newsonarapi base class and passes the
 * configuration straight to its constructor.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.TypeScriptRulesRepoInfo;

import org.sonar.api.config.Configuration;

public class TypeScriptRulesDefinition extends BaseRulesDefinition implements TypeScriptRulesRepoInfo {

  protected TypeScriptRulesDefinition(
      Configuration config
  ) {
    super(config);
  }
}

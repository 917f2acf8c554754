/*
 * Binds the JavaScriptRulesRepoInfo defaults to the newsonarapi base class and passes the
 * configuration straight to its constructor.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.JavaScriptRulesRepoInfo;

import org.sonar.api.config.Configuration;

public class JavaScriptRulesDefinition extends BaseRulesDefinition implements JavaScriptRulesRepoInfo {

  protected JavaScriptRulesDefinition(
      Configuration config
  ) {
    super(config);
  }
}

/*
 * Rule repository that combines the shared definition logic with CSharpRulesRepoInfo repository
 * details.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.CSharpRulesRepoInfo;

import org.sonar.api.config.Configuration;

public class CSharpRulesDefinition extends BaseRulesDefinition implements CSharpRulesRepoInfo {
  protected CSharpRulesDefinition(Configuration config) {
    super(config);
  }
}

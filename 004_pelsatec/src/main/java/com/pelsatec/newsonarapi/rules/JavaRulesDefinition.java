/*
 * Rule repository that combines the shared definition logic with JavaRulesRepoInfo repository
 * details.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.JavaRulesRepoInfo;

import org.sonar.api.config.Configuration;

public class JavaRulesDefinition extends BaseRulesDefinition implements JavaRulesRepoInfo {
  protected JavaRulesDefinition(Configuration config) {
    super(config);
  }
}

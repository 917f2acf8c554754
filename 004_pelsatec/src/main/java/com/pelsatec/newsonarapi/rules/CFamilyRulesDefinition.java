/*
 * Rule repository that combines the shared definition logic with CFamilyRulesRepoInfo repository
 * details.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.CFamilyRulesRepoInfo;

import org.sonar.api.config.Configuration;

public class CFamilyRulesDefinition extends BaseRulesDefinition implements CFamilyRulesRepoInfo {
  protected CFamilyRulesDefinition(Configuration config) {
    super(config);
  }
}

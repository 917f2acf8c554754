/*
 * Rule repository that combines the shared definition logic with CppFamilyRulesRepoInfo repository
 * details.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.CppFamilyRulesRepoInfo;

import org.sonar.api.config.Configuration;

public class CppFamilyRulesDefinition extends BaseRulesDefinition implements CppFamilyRulesRepoInfo {
  protected CppFamilyRulesDefinition(Configuration config) {
    super(config);
  }
}

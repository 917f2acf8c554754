/*
 * Rule repository that combines the shared definition logic with CppCommunityRulesRepoInfo
 * repository details.
 */
package com.pelsatec.newsonarapi.rules;

import com.pelsatec.rules.CppCommunityRulesRepoInfo;

import org.sonar.api.config.Configuration;

public class CppCommunityRulesDefinition extends BaseRulesDefinition implements CppCommunityRulesRepoInfo {
  protected CppCommunityRulesDefinition(Configuration config) {
    super(config);
  }
}

/*
 * Supplies the cxx language and computes the repository key from the Languages and the
 * configuration that the implementing class exposes.
 */
package com.pelsatec.rules;

import org.sonar.api.config.Configuration;
import org.sonar.api.resources.Languages;

public interface CxxCommunityRulesRepoInfo extends CPlusPlusRulesRepoInfo {
  String REPO_LANG = "cxx";
  String DEFAULT_REPO_KEY = "pvs-studio-cxx-only";

  Configuration getConfiguration();

  Languages getLanguages();

  @Override
  default String getREPO_KEY() {
    return getRepoKey(getLanguages(), getConfiguration());
  }

  @Override
  default String getREPO_LANG() {
    return REPO_LANG;
  }

  /**
   * Returns the C++-only key only when Languages is non-null, a cxx language exists, and the
   * compatibility property is set. The base define skips only CppCommunityRulesRepoInfo
   * implementers, so in that case this repository is defined under the borrowed key.
   */
  static String getRepoKey(Languages languages, Configuration config) {
    return languages != null &&
        languages.get(CxxCommunityRulesRepoInfo.REPO_LANG) != null &&
        BaseRulesDefinition.isCompatibilitySonarCxxRepositories(config)
        ? CppCommunityRulesRepoInfo.REPO_KEY : CxxCommunityRulesRepoInfo.DEFAULT_REPO_KEY;
  }
}

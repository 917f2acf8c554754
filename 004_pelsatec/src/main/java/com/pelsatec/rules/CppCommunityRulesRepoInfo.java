/*
 * Supplies the key and the language "c++" for the C++-only repository, which the base class skips
 * when compatibility is enabled.
 */
package com.pelsatec.rules;

public interface CppCommunityRulesRepoInfo extends CPlusPlusRulesRepoInfo {
  String REPO_KEY = "pvs-studio-cpp-only";
  String REPO_LANG = "c++";

  /**
   * {@link RulesRepoInfo}
   */
  @Override
  default String getREPO_KEY() {
    return REPO_KEY;
  }

  @Override
  default String getREPO_LANG() {
    return REPO_LANG;
  }
}

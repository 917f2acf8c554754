/*
 * Supplies the key and the language "cpp" for the C++ family repository, and inherits the shared
 * C/C++ rule resource path.
 */
package com.pelsatec.rules;

public interface CppFamilyRulesRepoInfo extends CPlusPlusRulesRepoInfo {
  String REPO_KEY = "pvs-studio-cpp-family";
  String REPO_LANG = "cpp";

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

/*
 * Supplies the key and the language "c" for the C-family repository, and inherits the shared C/C++
 * rule resource path.
 */
package com.pelsatec.rules;

public interface CFamilyRulesRepoInfo extends CPlusPlusRulesRepoInfo {
  String REPO_LANG = "c";
  String REPO_KEY = "pvs-studio-c-family";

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

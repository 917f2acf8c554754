/*
 * Gives each C/C++ repository one rule resource, built by inserting getFileNamePostfix after the
 * "cpp" stem of /cpp.json.
 */
package com.pelsatec.rules;

public interface CPlusPlusRulesRepoInfo extends RulesRepoInfo {
  String PATH_TO_CPP_RULES_JSON = "/cpp.json";

  /**
   * {@link RulesRepoInfo}
   */
  @Override
  default String getPathToRulesJson() {
    return PATH_TO_CPP_RULES_JSON.replace("cpp", "cpp" + getFileNamePostfix());
  }
}

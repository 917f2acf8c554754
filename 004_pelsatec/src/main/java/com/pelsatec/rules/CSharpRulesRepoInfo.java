/*
 * Supplies the key and the language "cs" for the C# repository. Its rule resource name is built by
 * inserting getFileNamePostfix after the "cs" stem of /cs.json.
 */
package com.pelsatec.rules;

public interface CSharpRulesRepoInfo extends RulesRepoInfo {
  String PATH_TO_CS_RULES_JSON = "/cs.json";
  String REPO_KEY = "pvs-studio-csharp-only";
  String REPO_LANG = "cs";

  /**
   * {@link RulesRepoInfo}
   */
  @Override
  default String getPathToRulesJson() {
    return PATH_TO_CS_RULES_JSON.replace("cs", "cs" + getFileNamePostfix());
  }

  @Override
  default String getREPO_KEY() {
    return REPO_KEY;
  }

  @Override
  default String getREPO_LANG() {
    return REPO_LANG;
  }
}

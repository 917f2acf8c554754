/*
 * Supplies the Java rules repository's key, language and rules JSON path as default
 * implementations of the RulesRepoInfo getters.
 */
package com.pelsatec.rules;

public interface JavaRulesRepoInfo extends RulesRepoInfo {
  String PATH_TO_JAVA_RULES_JSON = "/java.json";
  String REPO_KEY = "pvs-studio-java-only";
  String REPO_LANG = "java";

  /**
   * {@link RulesRepoInfo}
   */
  @Override
  default String getPathToRulesJson() {
    // The postfix is put after the only "java" in the path, just before ".json".
    return PATH_TO_JAVA_RULES_JSON.replace("java", "java" + getFileNamePostfix());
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

/*
 * Fixes the Go repository's key, language and rules-file path, and the path carries the
 * implementer's file-name postfix.
 */
package com.pelsatec.rules;

public interface GoRulesRepoInfo extends RulesRepoInfo {

  public static final String PATH_TO_CS_RULES_JSON = "/go.json";
  public static final String REPO_KEY = "pvs-studio-go-only";
  final static String REPO_LANG = "go";

  public default String getPathToRulesJson() {
    final String fileNameWithoutExtension = "go";
    // replace changes every "go" in the string, and "/go.json" holds only one, so a postfix "_x"
    // yields "/go_x.json".
    return GoRulesRepoInfo.PATH_TO_CS_RULES_JSON
        .replace(fileNameWithoutExtension, fileNameWithoutExtension + getFileNamePostfix());
  }

  @Override
  public default String getREPO_KEY() {
    return REPO_KEY;
  }

  @Override
  public default String getREPO_LANG() {
    return REPO_LANG;
  }
}

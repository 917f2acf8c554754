/*
 * Builds the ECMAScript rules-file path by inserting the implementer's file-name postfix before
 * the extension.
 */
package com.pelsatec.rules;

public interface ECMAScriptRulesRepoInfo extends RulesRepoInfo {

  public final static String PATH_TO_JAVASCRIPT_RULES_JSON = "/ecmascript.json";

  @Override
  default public String getPathToRulesJson() {
    String fileNameWithoutExtension = "ecmascript";
    // A postfix "_x" gives "/ecmascript_x.json".
    return PATH_TO_JAVASCRIPT_RULES_JSON.replace(fileNameWithoutExtension,
            fileNameWithoutExtension + getFileNamePostfix());
  }

}

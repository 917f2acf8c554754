/*
 * Contract for a rule repository: key, language, rules JSON path and a default file-name postfix.
 */
package com.pelsatec.rules;

public interface RulesRepoInfo {
    String REPO_NAME = "PVS-Studio";

    String getREPO_KEY();

    String getREPO_LANG();

    default String getFileNamePostfix() {
        return "_before_10.2";
    }

    String getPathToRulesJson();
}

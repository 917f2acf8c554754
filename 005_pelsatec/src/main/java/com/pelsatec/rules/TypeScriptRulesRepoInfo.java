/*
 * Supplies the TypeScript-only repository key and the "ts" language through default getters that
 * return its own constants.
 */
package com.pelsatec.rules;

public interface TypeScriptRulesRepoInfo extends ECMAScriptRulesRepoInfo {
    String REPO_KEY = "pvs-studio-typescript-only";
    String REPO_LANG = "ts";

    default String getREPO_KEY() {
        return REPO_KEY;
    }

    default String getREPO_LANG() {
        return REPO_LANG;
    }
}

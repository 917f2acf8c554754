/*
 * Supplies the JavaScript-only rule repository key and the "js" language through default getters
 * that return its own constants.
 */
package com.pelsatec.rules;

public interface JavaScriptRulesRepoInfo extends ECMAScriptRulesRepoInfo {
    String REPO_KEY = "pvs-studio-javascript-only";
    String REPO_LANG = "js";

    default String getREPO_KEY() {
        return REPO_KEY;
    }

    default String getREPO_LANG() {
        return REPO_LANG;
    }
}

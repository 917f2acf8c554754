/*
 * Adds C, C++ and C# key constants but implements no getters.
 */
package com.pelsatec.rules;

public interface PvsRulesRepoInfo extends RulesRepoInfo {
    String REPO_LANG = "c/c++/c#";
    String REPO_KEY = "pvs-studio-cpp";
}

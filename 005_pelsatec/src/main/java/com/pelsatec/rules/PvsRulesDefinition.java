/*
 * Holds only static repository key and language constants for C, C++ and C#.
 */
package com.pelsatec.rules;

public class PvsRulesDefinition {

    public static final String REPO_LANG = "c/c++/c#";
    public static final String REPO_KEY = "pvs-studio-cpp";

}

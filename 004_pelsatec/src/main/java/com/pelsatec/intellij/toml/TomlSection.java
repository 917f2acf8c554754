/*
 * Two kinds of TOML section, ALL and SPECIFIC, recorded for each element in TomlArrayElementInfo.
 */
package com.pelsatec.intellij.toml;

public enum TomlSection {
    ALL,
    SPECIFIC
}

/*
 * Distinguishes user-level from project-level TOML settings, as recorded in TomlArrayElementInfo.
 */
package com.pelsatec.intellij.toml;

public enum TomlFileLevel {
    USER,
    PROJECT
}

/*
 * Answers which IDE is running by delegating each check to the IntelliJ platform's PlatformUtils,
 * holding no state of its own.
 */
package com.pelsatec.intellij.utils;

/**
 * Which IDE the plugin runs in.
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static boolean isIDEA() {
        // isIDEA maps to the platform's isIntelliJ check.
        return com.intellij.util.PlatformUtils.isIntelliJ();
    }

    public static boolean isCLion() {
        return com.intellij.util.PlatformUtils.isCLion();
    }

    public static boolean isRider() {
        return com.intellij.util.PlatformUtils.isRider();
    }

    public static boolean isWebStorm() {
        return com.intellij.util.PlatformUtils.isWebStorm();
    }

    public static boolean isGoIde() {
        return com.intellij.util.PlatformUtils.isGoIde();
    }

    public static boolean isPhpStorm() {
        return com.intellij.util.PlatformUtils.isPhpStorm();
    }
}

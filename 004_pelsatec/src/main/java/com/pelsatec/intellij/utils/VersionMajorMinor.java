package com.pelsatec.intellij.utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The major and minor parts of a plugin or core version. DEFAULT (0.0) stands for an unknown or
 * development version; CORE_NOTE_SUPPORTED marks a core that cannot tell its version and is compared
 * by identity.
 */
public final class VersionMajorMinor {
    @NotNull
    public static final VersionMajorMinor DEFAULT = new VersionMajorMinor(0, 0);
    @NotNull
    public static final VersionMajorMinor CORE_NOTE_SUPPORTED = new VersionMajorMinor(-1, -1);

    public final int major;
    public final int minor;

    public VersionMajorMinor(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VersionMajorMinor other && major == other.major && minor == other.minor;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor);
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}

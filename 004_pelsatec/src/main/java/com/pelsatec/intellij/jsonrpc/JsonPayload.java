/*
 * Base for versioned JSON payloads read by Gson; subclasses inherit the version field and check it
 * against the single supported value, 1.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
abstract class JsonPayload {
    @NotNull
    private static final Integer GENERIC_JSON_PAYLOADS_VERSION = 1;

    @Nullable
    @SerializedName("version")
    protected Integer version;

    /**
     * Also true when version is null, because the constant's equals never matches null.
     */
    boolean isInvalidPayloadVersion() {
        return !GENERIC_JSON_PAYLOADS_VERSION.equals(version);
    }
}

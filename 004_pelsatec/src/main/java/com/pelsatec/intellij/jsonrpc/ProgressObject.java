/*
 * Progress payload with a status and a file path, whose version is checked through JsonPayload.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
class ProgressObject extends JsonPayload {
    @Nullable
    @SerializedName("status")
    protected Status status;
    @SuppressWarnings("LombokGetterMayBeUsed")
    @Nullable
    @SerializedName("file")
    protected String file;

    /**
     * Each constant carries its lowercase wire string.
     */
    @SuppressWarnings("unused")
    enum Status {
        STARTED("started"),
        FINISHED("finished");

        @NotNull
        public final String jsonStatusString;

        Status(@NotNull String jsonStatusString) {
            this.jsonStatusString = jsonStatusString;
        }

        @NotNull
        public static Status of(final @NotNull String value) {
            return Arrays
                   .stream(Status.values())
                   .filter(e -> value.equals(e.jsonStatusString))
                   .findFirst()
                   .orElseThrow();
        }
    }
}

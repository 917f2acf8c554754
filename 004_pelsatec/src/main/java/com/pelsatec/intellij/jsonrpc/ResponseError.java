/*
 * Error member of a JSON-RPC response: a numeric code, message text and arbitrary extra data held
 * as a Gson JsonElement. The property-name constants match the serialized names.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
class ResponseError {
    public static final String CODE_PROPERTY_NAME = "code";
    public static final String MESSAGE_PROPERTY_NAME = "message";
    public static final String DATA_PROPERTY_NAME = "data";
    @Nullable
    @SerializedName("code")
    protected Integer code;
    @Nullable
    @SerializedName("message")
    protected String message;
    @Nullable
    @SerializedName("data")
    protected JsonElement data;

    @Override
    public boolean equals(Object o) {
        // All three fields are compared with null-tolerant Objects.equals; data relies on
        // JsonElement's structural equality, so two errors parsed from the same JSON are equal.
        if (o instanceof ResponseError that) {
            return
                    Objects.equals(this.code, that.code) &&
                            Objects.equals(this.message, that.message) &&
                            Objects.equals(this.data, that.data);
        }
        return false;
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(code, message, data);
    }
}

/*
 * JSON-RPC response envelope with an optional result object and an optional error. Equality covers
 * the inherited jsonrpc and id plus both of these.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
class Response extends JsonRpcBase {
    public static final String JSON_RPC_RESULT_PROPERTY_NAME = "result";
    public static final String JSON_RPC_ERROR_PROPERTY_NAME = "error";
    @Nullable
    @SerializedName("result")
    protected JsonObject result;
    @Nullable
    @SerializedName("error")
    protected ResponseError error;

    @Override
    public boolean equals(Object o) {
        if (o instanceof Response response) {
            // Base equality runs first, then result and error; JsonObject and ResponseError both
            // compare by value, so responses parsed from identical JSON are equal.
            return super.equals(o) &&
                   Objects.equals(this.result, response.result) &&
                   Objects.equals(this.error, response.error);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), result, error);
    }
}

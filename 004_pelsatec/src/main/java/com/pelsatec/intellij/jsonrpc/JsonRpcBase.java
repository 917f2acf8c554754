/*
 * Common JSON-RPC envelope fields mapped by Gson: the protocol version string and an optional
 * numeric id. Both fields drive the version check, equality and hashing.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
abstract class JsonRpcBase {
    @NotNull
    public static final String JSON_RPC_FORMAT_VERSION = "2.0";
    public static final String JSON_RPC_PROPERTY_NAME = "jsonrpc";
    public static final String JSON_RPC_ID_PROPERTY_NAME = "id";
    @Nullable
    @SerializedName("jsonrpc")
    protected String jsonrpc;
    @Nullable
    @SerializedName("id")
    protected Integer id; // nullable

    /**
     * True when jsonrpc is null or any string other than "2.0".
     */
    public boolean isInvalidJsonRPCVersion() {
        return !JSON_RPC_FORMAT_VERSION.equals(jsonrpc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(jsonrpc, id);
    }

    @Override
    public boolean equals(Object o) {
        // Any subclass instance passes this check, and only jsonrpc and id are compared; either
        // may be null on both sides.
        if (o instanceof JsonRpcBase that) {
            return
                    Objects.equals(this.jsonrpc, that.jsonrpc) &&
                            Objects.equals(this.id, that.id);
        }
        return false;
    }

}

/*
 * JSON-RPC notification: a method plus optional params kept as a raw Gson JsonObject. Equality is
 * inherited, so params takes no part in it.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
class Notification extends JsonRpcBaseWithMethod {
    public static final String JSON_RPC_PARAMS_PROPERTY_NAME = "params";
    @Nullable
    @SerializedName("params")
    protected JsonObject params;
}

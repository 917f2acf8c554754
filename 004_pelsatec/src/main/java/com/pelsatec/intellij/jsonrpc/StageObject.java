/*
 * Payload giving a named stage and an integer amount, version-checked through JsonPayload.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
class StageObject extends JsonPayload {
    @Nullable
    @SerializedName("amount")
    protected Integer amount;
    @Nullable
    @SerializedName("name")
    protected String name;
}

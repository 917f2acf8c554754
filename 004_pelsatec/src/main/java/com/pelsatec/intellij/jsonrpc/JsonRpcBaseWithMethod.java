/*
 * Adds a method name to the JSON-RPC envelope, limited to the four analysis methods in Method, and
 * provides one prebuilt cancel request. Equality and hashing extend the base comparison with the
 * method.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
class JsonRpcBaseWithMethod extends JsonRpcBase {
    @NotNull
    public static final String JSON_RPC_METHOD_PROPERTY_NAME = "method";

    public enum Method {
        ANALYSIS_STAGE("analysis/stage"),
        ANALYSIS_PROGRESS("analysis/progress"),
        ANALYSIS_WARNING("analysis/warning"),
        ANALYSIS_CANCEL("analysis/cancel");

        @NotNull
        public final String methodStr;

        Method(@NotNull String methodStr) {
            this.methodStr = methodStr;
        }

        @NotNull
        public static Method of(final @NotNull String value) {
            return Arrays
                    .stream(Method.values())
                    .filter(e -> value.equals(e.methodStr))
                    .findFirst()
                    .orElseThrow();
        }

        /**
         * Returns the wire string instead of the constant name, so logging or concatenation shows,
         * for example, analysis/stage.
         */
        @Override
        public String toString() {
            return methodStr;
        }
    }

    public static final Integer CANCEL_ANALYSIS_REQUEST_ID = 1;

    @NotNull
    public static final JsonRpcBaseWithMethod CANCEL_REQUEST;

    static {
        // Fields are assigned directly because no constructor takes them; the result is a single
        // shared instance with jsonrpc "2.0", id 1 and method analysis/cancel, and its fields stay
        // writable within the package.
        CANCEL_REQUEST = new JsonRpcBaseWithMethod();
        CANCEL_REQUEST.jsonrpc = JsonRpcBase.JSON_RPC_FORMAT_VERSION;
        CANCEL_REQUEST.id = CANCEL_ANALYSIS_REQUEST_ID;
        CANCEL_REQUEST.method = JsonRpcBaseWithMethod.Method.ANALYSIS_CANCEL;
    }

    @Nullable
    @SerializedName("method")
    protected Method method;

    @Override
    public boolean equals(Object o) {
        if (o instanceof JsonRpcBaseWithMethod other) {
            // The method is compared first; super then checks jsonrpc and id.
            return Objects.equals(this.method, other.method) &&
                    super.equals(other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), method);
    }
}

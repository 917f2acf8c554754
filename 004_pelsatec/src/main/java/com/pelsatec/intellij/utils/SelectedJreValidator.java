/*
 * Checks a user-entered JRE path and returns an error message, or an empty string when the path is
 * accepted. The path is checked first, and only a path that passes has its runtime version read
 * and classified for compatibility.
 */
package com.pelsatec.intellij.utils;

import com.pelsatec.JdkRuntimeUtils;
import com.pelsatec.util.compat.JreCompatibilityResolver;
import com.pelsatec.util.compat.JreCompatibilityResolverImpl;
import com.pelsatec.util.compat.JreCompatibilityResult;
import com.pelsatec.util.path.JrePathValidator;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public class SelectedJreValidator implements InputValidator<String, String> {

    @NotNull
    @Override
    public String validate(@NotNull String jrePathStr) {
        Pair<Boolean, String> result = JrePathValidator.validate(jrePathStr);
        // A failed path check returns that validator's own message, so the version lookup never
        // runs on a rejected path.
        if (result.getLeft() == Boolean.FALSE) {
            return result.getValue();
        }

        String jreVersion = JdkRuntimeUtils.getJavaVersionForJavaPath(jrePathStr);
        JreCompatibilityResolver resolver = new JreCompatibilityResolverImpl(jreVersion);
        JreCompatibilityResult state = resolver.resolveCompatibility();

        // A version below the supported range gets one wording, and any other non-compatible
        // result gets the other. Both append the resolver's version and the shared message.
        if (state != JreCompatibilityResult.COMPATIBLE) {
            return ((state == JreCompatibilityResult.LOWER_THAN_SUPPORTED ?
                    "PVS-Studio Java is not compatible with JRE version" :
                    "PVS-Studio Java is currently incompatible with JRE version") +
                    String.format(" %s.", resolver.getVersion())) + " " + JreCompatibilityResolver.getMessage();
        }

        // An empty string means the path is valid.
        return "";
    }
}

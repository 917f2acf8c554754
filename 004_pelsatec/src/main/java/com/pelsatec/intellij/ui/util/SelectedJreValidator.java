/*
 * Checks a chosen Java runtime path in two stages. JrePathValidator first judges the path itself
 * and returns a flag with a message. If the path passes, the Java version at that path is read and
 * handed to a compatibility resolver. Any result other than COMPATIBLE becomes an error whose
 * wording depends on whether the version is below the supported range.
 */
package com.pelsatec.intellij.ui.util;

import com.pelsatec.JdkRuntimeUtils;
import com.pelsatec.util.compat.JreCompatibilityResolver;
import com.pelsatec.util.compat.JreCompatibilityResolverImpl;
import com.pelsatec.util.compat.JreCompatibilityResult;
import com.pelsatec.util.path.JrePathValidator;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * The input validator for the Java Runtime Environment option
 */
public class SelectedJreValidator implements InputValidator<String, ValidationResult> {

    @Override
    @NotNull
    public ValidationResult validate(@NotNull String jrePathStr) {
        // Consider paths like:
        // C:\Program Files\Java\jdk1.8.0_152\jre\bin\java.exe
        // C:\Program Files\Java\jdk1.8.0_152\jre
        // C:\Program Files\Java\jdk1.8.0_152\bin\java.exe

        final Pair<Boolean, String> result = JrePathValidator.validate(jrePathStr);
        final Boolean isJrePathValid = result.getLeft();
        // The message from the pair is shown to the user unchanged as the error text.
        if (isJrePathValid == Boolean.FALSE) {
            final String message = result.getRight();
            return new ValidationResult.Error(message);
        }

        //Check version of JRE for compatibility
        final String jreVersion = JdkRuntimeUtils.getJavaVersionForJavaPath(jrePathStr);

        final JreCompatibilityResolver resolver = new JreCompatibilityResolverImpl(jreVersion);
        final JreCompatibilityResult state = resolver.resolveCompatibility();
        if (state != JreCompatibilityResult.COMPATIBLE) {
            final StringBuilder builder = new StringBuilder();
            // LOWER_THAN_SUPPORTED gets the "not compatible" wording; every other result that is
            // not compatible gets the "currently incompatible" wording.
            builder.append(state == JreCompatibilityResult.LOWER_THAN_SUPPORTED
                    ? "PVS-Studio Java is not compatible with JRE version"
                    : "PVS-Studio Java is currently incompatible with JRE version");

            // The message ends up as the prefix, a space, the resolver's version and a period,
            // then a space and the shared resolver message; with version "1.7" the middle reads "
            // 1.7. ".
            builder.append(String.format(" %s.", resolver.getVersion()))
                    .append(" ")
                    .append(JreCompatibilityResolver.getMessage());

            return new ValidationResult.Error(builder.toString());
        }
        return new ValidationResult.Success();
    }

}

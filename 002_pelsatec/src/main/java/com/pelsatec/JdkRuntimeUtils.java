package com.pelsatec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;
import org.jetbrains.annotations.NotNull;

public final class JdkRuntimeUtils {
    private static final Pattern VERSION_PATTERN = Pattern.compile("version \"([^\"]+)\"");

    private JdkRuntimeUtils() {
    }

    /**
     * The running Java's release, at most the newest one the Java parser of the model knows.
     */
    public static int getNewComplianceLevel() {
        return Math.min(Runtime.version().feature(), Integer.parseInt(CompilerOptions.getLatestVersion()));
    }

    public static boolean isJavaVersionAtLeast(@NotNull JavaVersion version) {
        return Runtime.version().feature() >= version.getFeature();
    }

    /**
     * Runs "java -version" of the given java executable or Java home directory.
     *
     * @return the quoted version it prints, such as "17.0.2" or "1.8.0_152"; empty if it cannot be run
     */
    @NotNull
    public static String getJavaVersionForJavaPath(@NotNull String javaPath) {
        String java = new File(javaPath).isDirectory() ? Paths.get(javaPath, "bin", "java").toString() : javaPath;
        try {
            Process process = new ProcessBuilder(java, "-version").redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = VERSION_PATTERN.matcher(line);
                    if (matcher.find()) {
                        return matcher.group(1);
                    }
                }
            } finally {
                process.destroy();
            }
        } catch (IOException ignored) {
        }
        return "";
    }
}

package com.pelsatec.util.license;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Saves credentials as a license file of two lines, user name then license key, which
 * LicenseFileInfo reads back.
 */
public final class LicenseWriter {
    @NotNull
    private final Path path;

    private LicenseWriter(@NotNull Path path) {
        this.path = path;
    }

    /**
     * The config's license path, else the analyzer's standard license file.
     */
    @NotNull
    public static LicenseWriter forConfig(@NotNull AnalyzerConfig config) {
        return new LicenseWriter(Paths.get(config.licensePath != null ? config.licensePath : AnalyzerConfig.LICENSE_FILE));
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    public void write(@NotNull String userName, @NotNull String licenseKey) throws IOException {
        Utils.createDirectoriesToFile(path.toFile());
        Files.writeString(path, String.format("%s%n%s", userName, licenseKey), StandardCharsets.UTF_8);
    }
}

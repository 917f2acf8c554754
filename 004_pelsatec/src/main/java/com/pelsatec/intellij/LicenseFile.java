/*
 * Provides the path of a license file for the analyzer and cleans it up afterwards. getLicense
 * chooses by OS: on Windows it writes the user name and serial number to a new temporary .lic
 * file, and elsewhere it uses the global license path. release deletes the file only when the
 * instance was marked for deletion, which getLicense does in the Windows branch.
 */
package com.pelsatec.intellij;

import com.pelsatec.PvsOSUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

class LicenseFile {
    private final boolean needToDelete;

    @NotNull
    private final String filePath;

    private LicenseFile(@NotNull String filePath, boolean needToDelete) {
        this.filePath = filePath;
        this.needToDelete = needToDelete;
    }

    @NotNull
    public String getPath() {
        return filePath;
    }

    public void release() {
        if (needToDelete)
            new File(filePath).delete();
    }

    @NotNull
    public static LicenseFile getLicense(@NotNull ProjectSettings projectSettings) {
        return PvsOSUtils.isWindows() ?
                new LicenseFile(createTempLicFile(projectSettings),true) :
                new LicenseFile(projectSettings.getLicenseFilePath(), false);
    }

    @NotNull
    private static String createTempLicFile(@NotNull ProjectSettings projectSettings) {
        try {
            // A null prefix lets the JDK choose the name in the default temp directory; the
            // contents are the user name, the platform line separator and the serial number.
            File tempLicenseFile = Files.createTempFile(null, ".lic").toFile();
            try (Writer out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(tempLicenseFile), StandardCharsets.UTF_8))) {
                out.write(projectSettings.getUserName() + System.lineSeparator() +
                        projectSettings.getSerialNumber());
            }
            return tempLicenseFile.getAbsolutePath();
        } catch (IOException e) {
            return projectSettings.getLicenseFilePath();
        }
    }
}

/*
 * Holds one suppressed-warning record that Gson maps to and from JSON under capitalized keys. It
 * is built either empty or from a Warning's code, message and first position. Equality compares
 * all six fields, while hashing uses only file name, code and message, so records that differ only
 * in line numbers share a hash but stay unequal.
 */
package com.pelsatec.warnings;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class SuppressedWarning {

    @SerializedName("FileName")
    public @NotNull String fileName = "";

    @SerializedName("ErrorCode")
    public @NotNull String errorCode = "";

    @SerializedName("Message")
    public @NotNull String message = "";

    @SerializedName("CodePrev")
    public int codePrev = 0;

    @SerializedName("CodeCurrent")
    public int codeCurrent = 0;

    @SerializedName("CodeNext")
    public int codeNext = 0;

    /**
     * Leaves the defaults of empty strings and zeros for Gson to overwrite.
     */
    public SuppressedWarning() {
    }

    public SuppressedWarning(@NotNull Warning warning) {
        errorCode = warning.code;
        message = Warning.fixErrorString(warning.message);
        warning.getFirstPosition().ifPresent(firstPosition -> {
            var file = firstPosition.file;
            if (file != null) {
                // Keeps only the last path component, so same-named files in different directories
                // give equal file names.
                fileName = new File(file).getName();
            }

            // Without navigation data the three line fields stay 0.
            if (firstPosition.navigation != null) {
                codePrev = firstPosition.navigation.previousLine;
                codeCurrent = firstPosition.navigation.currentLine;
                codeNext = firstPosition.navigation.nextLine;
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SuppressedWarning)) {
            return false;
        }

        SuppressedWarning other = (SuppressedWarning) obj;

        return fileName.equals(other.fileName)
          && errorCode.equals(other.errorCode)
          && message.equals(other.message)
          && codePrev == other.codePrev
          && codeCurrent == other.codeCurrent
          && codeNext == other.codeNext;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, errorCode, message);
    }

}

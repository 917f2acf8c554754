/*
 * Holds a set of fingerprints of suppressed warnings, serialized with Gson under the capitalized
 * field names, and answers whether a warning matches one. A fingerprint keeps the file name
 * without directories, the code, the normalized message and the three navigation values of the
 * warning's position.
 */
package com.pelsatec.warnings;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SuppressBase {
	public int version = 1;

	public static class SuppressedWarning {
		@SerializedName("FileName") @NotNull public String fileName = "";
		@SerializedName("ErrorCode") @NotNull public String errorCode = "";
		@SerializedName("Message")  @NotNull public String message = "";
		@SerializedName("CodePrev") public int codePrev = 0;
		@SerializedName("CodeCurrent") public int codeCurrent = 0;
		@SerializedName("CodeNext") public int codeNext = 0;

		public SuppressedWarning() {
		}

		public SuppressedWarning(@NotNull Warning warning) {
			if (!warning.positions.isEmpty()) {
				String file = warning.positions.get(0).file;
				// Only the name is kept, so /a/Foo.java and /b/Foo.java give the same fingerprint
				// "Foo.java".
				if (file != null)
					fileName = new File(file).getName();
			}
			final Optional<NavigationInfo> navigationInfo = warning.getPosition().map(p -> p.navigation);
			errorCode = warning.code;
			message = Warning.fixErrorString(warning.message);
			// Without navigation info, each of the three values is 0.
			codePrev = navigationInfo.map(n -> n.previousLine).orElse(0);
			codeCurrent = navigationInfo.map(n -> n.currentLine).orElse(0);
			codeNext = navigationInfo.map(n -> n.nextLine).orElse(0);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SuppressedWarning)) return false;
			SuppressedWarning w2 = (SuppressedWarning) o;
			return fileName.equals(w2.fileName) &&
					errorCode.equals(w2.errorCode) &&
					message.equals(w2.message) &&
					codePrev == w2.codePrev &&
					codeCurrent == w2.codeCurrent &&
					codeNext == w2.codeNext;
		}

		@Override
		public int hashCode() {
			// Hashes a subset of the fields that equals compares, so equal fingerprints still hash
			// alike.
			return Objects.hash(fileName, errorCode, message);
		}
	}

	@NotNull
	public Set<SuppressedWarning> warnings = new HashSet<>();

	public boolean isSuppressed(@NotNull Warning warning) {
		// A fresh fingerprint of the warning is looked up by hash and then compared on all six
		// fields.
		return warnings.contains(new SuppressedWarning(warning));
	}
}

/*
 * Models one diagnostic: a code such as "V101", an optional CWE number, a severity level, source
 * positions, a message and flags, with factories for service notices and for exceptions. Builders
 * such as addSourcePosition and setLevel change the receiver and return it, so calls can be
 * chained. Helpers turn the "V" code into a number, then into a group or a documentation link, and
 * render the extra positions for output formats. A separate set of static functions normalizes a
 * source line and hashes it, so that digits, whitespace runs and trailing // comments do not
 * change the result.
 */
package com.pelsatec.warnings;

import com.google.common.base.Strings;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecCoreStartupException;
import com.pelsatec.PelsaTecEmptyLicenseException;
import com.pelsatec.PelsaTecException;
import com.pelsatec.PelsaTecLicenseException;
import com.pelsatec.PelsaTecTimeoutException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Warning {
	/**
	 * These instances are shared by all callers, and the builder methods change the receiver, so
	 * any change made through them is seen everywhere.
	 */
	public static final Warning NO_ISSUES = new Warning("", "Congratulations! PVS-Studio has not found any issues in your source code!", WarningLevel.LEVEL_1);
	public static final Warning NO_SOURCES_FOUND = new Warning("", "No sources were found.", WarningLevel.LEVEL_1);

	@NotNull public String code = "";
	/**
	 * Zero means no CWE; the output formats and getUrlCWE then omit the prefix and the link.
	 */
	public int cwe = 0;
	@NotNull
	public WarningLevel level = WarningLevel.LEVEL_0;
	@NotNull public List<WarningPosition> positions = new ArrayList<>();
	@NotNull public String message = "";
	/**
	 * Null unless the warning was built from a Throwable; equals compares it with Objects.equals,
	 * so two nulls match.
	 */
	@Nullable public List<String> stacktrace;
	@NotNull public List<String> projects = new ArrayList<>();
	public boolean favorite = false;
	public boolean falseAlarm = false;

	public static Warning noFreeLicenseMessage(@Nullable WarningPosition exampleFile) {
		return new Warning("V009", "To use free version of PVS-Studio, source code files are required to start with a special comment.", WarningLevel.LEVEL_0, exampleFile);
	}

	public static Warning updateMessage(@NotNull String latestVersion) {
		return new Warning("UPDATE", String.format("A newer version of PVS-Studio is available (%s)", latestVersion), WarningLevel.LEVEL_1);
	}

	public static Warning monthExpirationMessage(long daysLeft) {
		return new Warning("RENEW", String.format("Your license will expire in %s days. Click 'Renew' to learn more or contact us at support@analyzer.example.", daysLeft), WarningLevel.LEVEL_1);
	}

	public static Warning modelBuildFailedMessage(@NotNull String moduleName) {
		return new Warning("V061", String.format("Unable to start the analysis on '%s' module.", moduleName), WarningLevel.LEVEL_0);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Warning)) {
			return false;
		}
		Warning w2 = (Warning) other;
		// Every field except projects is compared; hashCode uses only a subset of these, so equal
		// warnings still hash the same.
		return
			code.equals(w2.code) &&
			cwe == w2.cwe &&
			level==w2.level&&positions.equals(w2.positions)&&
			message.equals(w2.message)&&Objects.equals(stacktrace,w2.stacktrace)&&
			favorite==w2.favorite&&falseAlarm==w2.falseAlarm;
	}

	/**
	 * @apiNote Only code, level and message are taken into account in hashCode.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(code, level, message);
	}

	public Warning() {
	}

	public Warning(@NotNull String n, @NotNull String msg, @NotNull WarningLevel lvl, @Nullable WarningPosition sourcePosition) {
		code=n;
		level=lvl;
		message=msg;
		if (sourcePosition!=null){
			positions.add(sourcePosition);
		}
	}
	public Warning(@NotNull String n, @NotNull String msg, @NotNull WarningLevel lvl) {
		this(n, msg, lvl, null);
	}

	public static String messageFromException(Throwable e) {
		// Messages of PelsaTecException are used as they are. Other throwables use toString,
		// which includes the class name.
		String message = e instanceof PelsaTecException ? e.getMessage() : e.toString();
		if (Strings.isNullOrEmpty(message))
			message = "Unhandled exception";
		if (!message.endsWith(".")) {
			message = message + '.';
		}
		return message;
	}

	public Warning(@NotNull Throwable e, @Nullable WarningPosition position) {
		this("V061", messageFromException(e), WarningLevel.LEVEL_0, position);

		// The code starts as V061 and is replaced by the first subtype check that matches, in the
		// order listed.
		if (e instanceof PelsaTecCoreStartupException)
			code = "V062";
		else if (e instanceof PelsaTecTimeoutException)
			code = "V063";
		else if (e instanceof PelsaTecEmptyLicenseException)
			code = "Trial";
		else if (e instanceof PelsaTecLicenseException)
			code = "";

		// Tracks the throwables already visited, so a cause chain that loops back on itself ends
		// instead of repeating forever.
		Map<Throwable, Boolean> exceptions = new HashMap<>();

		stacktrace = new ArrayList<>();

		for (Throwable exception = e; exception != null && !exceptions.containsKey(exception); exception = exception.getCause()) {
			exceptions.put(exception, true);

			// Frames of each throwable in the chain are appended in turn, separated by a "caused
			// by" line naming the next cause.
			for (StackTraceElement element : exception.getStackTrace()) {
				stacktrace.add(element.toString());
			}

			if (exception.getCause() != null)
				stacktrace.add("caused by " + exception.getCause());
		}
	}

	public Warning(@NotNull Throwable e) {
		this(e, null);
	}

	public Optional<String> getUrl() {
		if (code.equals("RENEW"))
			return Optional.of("https://www.analyzer.example/en/renewal/");
		else if (code.equals("UPDATE"))
			return Optional.of("https://www.analyzer.example/en/m/0044/");
		else if (code.equals("Trial"))
			return Optional.of("https://www.analyzer.example/en/pvs-studio-download/#trial_form");
		else
			return getCode().map(c -> String.format("https://www.analyzer.example/en/w/v%03d/", c));
	}

	public Optional<String> getUrlCWE() {
		if (this.cwe == 0) {
			return Optional.empty();
		} else {
			return Optional.of("https://cwe.mitre.org/data/definitions/" + String.valueOf(this.cwe) + ".html");
		}
	}

	/**
	 * @param name String representation of code, like "V101".
	 * @return The numeric interpretation of the incoming parameter, i.e. 101.
	 */
	public static Optional<Integer> getCode(@NotNull String name) {
		// StringUtils.isNumeric is false for an empty string, so a bare "V" gives an empty result;
		// "V101" gives 101.
		if (name.startsWith("V") && StringUtils.isNumeric(name.substring(1))) {
			return Optional.of(Integer.valueOf(name.substring(1)));
		} else {
			return Optional.empty();
		}
	}

	/**
	 * @return The numeric interpretation of the current warning code value of this instance, i.e. 101.
	 */
	public Optional<Integer> getCode() {
		return getCode(code);
	}

	public Optional<String> getAdditionalLinesString() {
		if (positions.size() > 1) {
			final Function<WarningPosition, String> mapper;
			// When the positions span files, entries become "name:line" using base file names;
			// otherwise they are bare line numbers.
			if (positions.stream().anyMatch(p -> !Objects.equals(p.file, positions.get(0).file))) {
				mapper = p -> {
					final String fileName = p.file == null ? "" : new File(p.file).getName();
					return String.format("%s:%d", fileName, p.line);
				};
			} else {
				mapper = p -> String.valueOf(p.line);
			}

			String res = positions.stream()
				.map(mapper)
				.distinct()
				.collect(Collectors.joining(", "));

			if (res.contains(","))
				return Optional.of(res);
		}

		return Optional.empty();
	}

	public boolean isSameAdditionalLinesFile() {
		// Zero or one position counts as the same file; with more, the first file must be non-null
		// and every position must equal it.
		if (positions.size() > 1) {
			final String first = positions.get(0).file;
			return first != null && positions.stream().allMatch(p -> first.equals(p.file));
		} else {
			return true;
		}
	}

	public Warning addSuffix(@NotNull String suffix) {
		// The asserts run only when assertions are enabled; "Bad cast." with "See docs." gives
		// "Bad cast. See docs.".
		assert this.message.endsWith(".");
		assert suffix.endsWith(".");
		this.message = String.format("%s %s", this.message, suffix);
		return this;
	}

	public Warning addSourcePosition(@NotNull WarningPosition pos) {
		this.positions.add(pos);
		return this;
	}

	public Warning addSourcePositions(@NotNull Iterable<WarningPosition> pos) {
		for (WarningPosition p : pos)
			addSourcePosition(p);
		return this;
	}

	public Warning setLevel(WarningLevel l) {
		this.level = l;
		return this;
	}

	public Warning setCWE(int value) {
		this.cwe = value;
		return this;
	}

	@Nullable
	public String getFile(@NotNull AnalyzerConfig config) {
		// Returns null when there are no positions; otherwise the first position resolves its file
		// against the config.
		if (this.positions.isEmpty())
			return null;
		return this.positions.get(0).getFile(config);
	}

	/**
	 * Calculates string hashcode.
	 *
	 * @param msg String for calculating hash
	 */
	public static int getHashCodePVS(@NotNull String msg) {
		// The text is normalized first, then each non-space char rotates the 32-bit sum left by
		// one bit (the old high bit wraps into bit 0) and XORs in the char. "ab" gives 0 to 97,
		// then 194 XOR 98 = 160; "a b" also gives 160.
		msg = removeTrailingComments(fixErrorString(msg));

		long sum = 0;

		for (int i = 0; i < msg.length(); i++) {
			char cur = msg.charAt(i);

			if (!Character.isSpaceChar(cur)) {
				boolean hiBit = (sum & 0x80000000L) != 0L;
				sum <<= 1;
				sum ^= (long) cur;
				if (hiBit)
					sum ^= 1;
				// The mask keeps sum within 32 bits, so the int cast reads it back as a signed
				// value.
				sum &= 0xFFFFFFFFL;
			}
		}

		return (int) sum;
	}

	@NotNull
	public static String removeTrailingComments(@NotNull String line) {
		boolean isInsideString = false;
		// Cuts at the first "//" outside double quotes; a quote preceded by a backslash does not
		// toggle. x = "a//b"; // c keeps x = "a//b"; and a trailing space. The loop stops one char
		// early because it peeks at i + 1.
		for (int i = 0; i < line.length() - 1; i++) {
			if (line.charAt(i) == '"' && (i == 0 || line.charAt(i - 1) != '\\')) {
				isInsideString = !isInsideString;
			} else if (!isInsideString && line.charAt(i) == '/') {
				if (line.charAt(i + 1) == '/') {
					return line.substring(0, i);
				}
			}
		}
		return line;
	}

	@NotNull
	public static String fixErrorString(@NotNull String line) {
		StringBuilder res = new StringBuilder();

		for (int i = 0; i < line.length(); i++) {
			char cur = line.charAt(i);

			// Each run of digits becomes one "_" and each run of space chars becomes one " ", so
			// "x = 10;  y" becomes "x = _; y" before comments are stripped and the result is
			// trimmed.
			if (Character.isDigit(cur)) {
				while (i < line.length() - 1 && Character.isDigit(line.charAt(i + 1)))
					i++;
				cur = '_';
			} else if (Character.isSpaceChar(cur)) {
				while (i < line.length() - 1 && Character.isSpaceChar(line.charAt(i + 1)))
					i++;
				cur = ' ';
			}

			res.append(cur);
		}

		return removeTrailingComments(res.toString()).trim();
	}

	@NotNull
	public Optional<WarningPosition> getPosition() {
		return this.positions.stream().findFirst();
	}

	public enum Group {
		GENERAL,
		OPTIMIZATION,
		VIVA64,
		CUSTOMER_SPECIFIC,
		UNKNOWN
	}

	public static Group getGroup(int code) {
		// The bounds are exclusive, so boundary codes such as 500, 800 or 1000 fall into UNKNOWN,
		// while 501 is GENERAL.
		if (code > 100 && code < 500) {
			return Group.VIVA64;
		} else if (code > 500 && code < 800) {
			return Group.GENERAL;
		} else if (code > 1000 && code < 1500) {
			return Group.GENERAL;
		} else if (code > 3000 && code < 3500) {
			return Group.GENERAL;
		} else if (code > 6000 && code < 6500) {
			return Group.GENERAL;
		} else if (code > 800 && code < 1000) {
			return Group.OPTIMIZATION;
		} else if (code > 2000 && code < 2500) {
			return Group.CUSTOMER_SPECIFIC;
		} else {
			return Group.UNKNOWN;
		}
	}

	@NotNull
	public Group getGroup() {
		// A code with no numeric form uses 0, which yields UNKNOWN.
		return getGroup(getCode().orElse(0));
	}

	public static @NotNull String getPositionsString(List<WarningPosition> positions) {
		return positions.stream()
			.filter(p -> p.file != null)
			.map(p -> p.line < 0 ? new File(p.file).getName() : String.format("%s(%d)", new File(p.file).getName(), p.line))
			.collect(Collectors.joining(", "));
	}
}

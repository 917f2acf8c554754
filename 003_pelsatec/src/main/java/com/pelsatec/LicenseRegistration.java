/*
 * Reports a valid license with at least 30 days left to a registration service.
 * sendLicenseRegistration hashes the key and compares it with the number stored in a file under
 * AnalyzerConfig.PVS_JAVA_LOCATION. Only when they differ does it post the key, license type and
 * an OS name and version found by the private helpers, recording the new hash after an HTTP 200
 * reply. Every error is swallowed.
 */
package com.pelsatec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public final class LicenseRegistration {
	private LicenseRegistration() { }

	private static Optional<String> getMacOsName() {
		String osVersion = System.getProperty("os.version");
		if (osVersion == null) {
			return Optional.empty();
		}

		// Only a version of three numeric parts is mapped: "10.14.6" gives names[14], "Mojave";
		// "10.15.7" (index past the array) or "11.2.3" returns the raw string; "10.15" yields
		// empty.
		String[] ver = osVersion.split("\\.");
		if (ver.length != 3 || !Arrays.stream(ver).allMatch(StringUtils::isNumeric)) {
			return Optional.empty();
		}
		String[] names = { "Cheetah", "Puma", "Jaguar", "Panther", "Tiger", "Leopard", "Snow Leopard",
				"Lion", "Mountain Lion", "Mavericks", "Yosemite", "El Capitan", "Sierra", "High Sierra", "Mojave"};
		if (Integer.parseInt(ver[0]) == 10 && Integer.parseInt(ver[1]) < names.length) {
			return Optional.of(names[Integer.parseInt(ver[1])]);
		}
		return Optional.of(osVersion);
	}

	/**
	 * Returns the first entry, in list order, found as a case-sensitive substring, so "Linux Mint
	 * 20" gives "Mint".
	 */
	private static Optional<String> getLinuxDistributionName(String output) {
		List<String> knownDistributions = Arrays.asList("Debian", "Ubuntu", "Mint", "openSUSE", "Fedora", "CentOS", "Red Hat", "Gentoo",
				"Arch Linux", "Mandriva", "SteamOS", "Manjaro", "Elementary", "FreeBSD", "OpenBSD", "Slackware");
		return knownDistributions.stream().filter(output::contains).findFirst();
	}

	private static Optional<String> getLinuxDistributionName(String sFilePath, String sFileContentPrefix) {
		final String sName;

		//noinspection HardcodedFileSeparator
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(sFilePath)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// only the first line with the prefix is considered
				if (line.startsWith(sFileContentPrefix + '=')) {
					// The value keeps any quotes, which the substring match tolerates; a first
					// NAME line naming no known distribution ends the search with empty.
					sName = line.substring(sFileContentPrefix.length() + 1);
					return getLinuxDistributionName(sName);
				}
			}
		} catch (IOException ignored) {
		}

		return Optional.empty();
	}

	private static Optional<String> getLinuxDistributionName(List<String> cmd) {
		Process process = null;
		try {
			// Only the first output line is examined; a missing command makes start throw
			// IOException, giving empty.
			process = new ProcessBuilder(cmd).start();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String firstLine;
				if ((firstLine = br.readLine()) != null) {
					Optional<String> res = getLinuxDistributionName(firstLine);
					if (res.isPresent()) {
						return res;
					}
				}
			}
		} catch (IOException ignored) {
		} finally {
			if (process != null) {
				// make sure the process is terminated
				try {
					// Destroying and waiting in finally keeps the child process from outliving
					// this call.
					process.destroy();
					process.waitFor();
				} catch (Exception ignored) {
				}
			}
		}

		return Optional.empty();
	}

	private static Optional<String> getLinuxDistributionName() {
		Optional<String> res;

		res = getLinuxDistributionName("/etc/os-release", "NAME");
		if (res.isPresent()) {
			return res;
		}

		res = getLinuxDistributionName(Arrays.asList("lsb_release", "-ds"));
		if (res.isPresent()) {
			return res;
		}

		return Optional.empty();
	}

	/**
	 * Skips spaces and tabs; for each other char it reads bit 31 of sum, shifts left one, XORs the
	 * char code, and XORs in 1 if bit 31 was set. E.g. "ab": 'a' gives 97, then 194 ^ 98 = 160; "a
	 * b" also gives 160.
	 */
	private static long GetHashCodePVS(String input) {
		int _min_int = -2147483647 - 1;
		long sum = 0;
		for (char ch : input.toCharArray()) {
			if (ch != ' ' && ch != '\t') {
				boolean hiBit = (sum & Integer.toUnsignedLong(_min_int)) != 0;
				sum <<= 1;
				sum ^= (long)ch;
				if (hiBit) {
					sum ^= Integer.toUnsignedLong(1);
				}
			}
		}
		return sum;
	}

	public static void sendLicenseRegistration(String key, License license) {
		try {
			// Nothing is sent for an invalid license or one with under 30 whole days left.
			if (!license.valid || license.getDaysLeft() < 30) {
				return;
			}
			if (!new File(AnalyzerConfig.PVS_JAVA_LOCATION).exists()) {
				// Without the directory there is nowhere to record the hash, so nothing is sent.
				if (!new File(AnalyzerConfig.PVS_JAVA_LOCATION).mkdirs()) {
					return;
				}
			}
			String hashFileName = Utils.absolutePath(AnalyzerConfig.PVS_JAVA_LOCATION, "30d59484437b42b");
			// 2^32 is added, so "ab" is stored as 4294967456.
			long newHash = 4294967296L + GetHashCodePVS(key);
			if (new File(hashFileName).exists()) {
				Optional<String> line = Files.lines(Paths.get(hashFileName)).findFirst();
				if (line.isPresent()) {
					// A first line that is not an integer, or is 0, counts as no record; only an
					// exact match skips the post.
					long oldHash = line.get().matches("-?\\d+") ? Long.parseLong(line.get()) : 0;
					if (oldHash != 0) {
						if (newHash == oldHash) {
							return;
						}
					}
				}
			}
			HttpURLConnection connection = null;
			try {
				String osName, osVersion;
				// Windows sends os.name as the version, macOS and Linux fall back to "Other" when
				// detection fails, other systems send the raw properties.
				if (SystemUtils.IS_OS_WINDOWS) {
					osName = "Windows";
					osVersion = System.getProperty("os.name");
				} else if (SystemUtils.IS_OS_MAC) {
					osName = "macOS";
					osVersion = getMacOsName().orElse("Other");
				} else if (SystemUtils.IS_OS_LINUX) {
					osName = "Linux";
					osVersion = getLinuxDistributionName().orElse("Other");
				} else {
					osName = System.getProperty("os.name");
					osVersion = System.getProperty("os.version");
				}
				// Only spaces are percent-encoded; other characters go into the form body
				// unchanged.
				String data = String.format(
						"key=%1$s&type=%2$s&os=%3$s&version=%4$s&language=Java",
						key,
						license.type,
						osName,
						osVersion
				).replace(" ", "%20");
				URL url = new URL("https://license-registration.example/");
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty( "charset", "UTF-8");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setConnectTimeout(10000);
				try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream())) {
					outputStreamWriter.write(data);
				}
				// The file is overwritten only after an HTTP 200, so any other reply leaves the
				// old record and the next call posts again.
				if (connection.getResponseCode() == 200) {
					try (BufferedWriter writer = new BufferedWriter(new FileWriter(hashFileName))) {
						writer.write(String.valueOf(newHash));
					}
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} catch (Throwable ignored) { }
	}
}

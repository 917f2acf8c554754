/*
 * Sends a one-off registration for a license key as a form-encoded POST carrying the key, license
 * type, OS name and version, tool version and host name. The entry point returns early for invalid
 * or free licenses, when the settings directory can't be made, when a DisableDiag file exists
 * there, or when a stored hash of the key matches. Helpers derive a readable OS version from
 * os.version on macOS, or from /etc/os-release and then lsb_release on Linux. Afterwards the key's
 * hash is written to a file; I/O and network errors are swallowed.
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
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public final class LicenseRegistration {

  private LicenseRegistration() {}

  private static Optional<String> getMacOsName() {
    String osVersion = System.getProperty("os.version");
    if (osVersion == null) {
      return Optional.empty();
    }

    String[] ver = osVersion.split("\\.");

    if (ver.length != 3 || !Arrays.stream(ver).allMatch(StringUtils::isNumeric)) {
      return Optional.empty();
    }

    String[] names = {
        "Cheetah", "Puma", "Jaguar", "Panther",
        "Tiger", "Leopard", "Snow Leopard", "Lion",
        "Mountain Lion", "Mavericks", "Yosemite", "El Capitan",
        "Sierra", "High Sierra", "Mojave"
    };

    // When the major version is 10 the minor version indexes the table, so 10.14.6 gives
    // names[14]; 10.15.1 or 11.2.3 fall outside it and come back as the raw string, and
    // non-three-part or non-numeric versions give empty.
    if (!(Integer.parseInt(ver[0]) == 10 && Integer.parseInt(ver[1]) < names.length)) {
      return Optional.of(osVersion);
    }

    return Optional.of(names[Integer.parseInt(ver[1])]);
  }

  private static Optional<String> getLinuxDistributionName(String text) {
    List<String> knownDistributions = Arrays.asList("Debian", "Ubuntu", "Mint", "openSUSE",
        "Fedora", "CentOS", "Red Hat", "Gentoo", "Arch Linux", "Mandriva", "SteamOS",
        "Manjaro", "Elementary", "FreeBSD", "OpenBSD", "Slackware");
    // Returns the first list entry that occurs anywhere in the text, so list order settles ties:
    // text naming both Ubuntu and Debian yields Debian.
    return knownDistributions.stream().filter(text::contains).findFirst();
  }

  private static Optional<String> getLinuxDistributionName(String fileName, String pattern) {
    try (BufferedReader reader =
             new BufferedReader(new InputStreamReader(new FileInputStream(fileName)))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // Only the first line of the form NAME=... is examined, with quotes or other text after
        // '=' passed on as is; a missing or unreadable file gives empty.
        if (line.startsWith(pattern + '=')) {
          Optional<String> res =
              getLinuxDistributionName(line.substring(pattern.length() + 1));
          return res;
        }
      }
    } catch (IOException e) {
      // nothing
    }

    return Optional.empty();
  }

  private static Optional<String> getLinuxDistributionName(List<String> cmd) {
    Process process = null;

    try {
      process = new ProcessBuilder(cmd).start();
      try (BufferedReader br =
               new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        String firstLine;
        // Only the first output line is matched; once the process has started it is destroyed and
        // awaited in finally, match or not.
        if ((firstLine = br.readLine()) != null) {
          Optional<String> res = getLinuxDistributionName(firstLine);
          if (res.isPresent()) {
            return res;
          }
        }
      }
    } catch (IOException e) {
      // nothing
    } finally {
      if (process != null) {
        try {
          process.destroy();
          process.waitFor();
        } catch (Exception e) {
          // ignore
        }
      }
    }
    return Optional.empty();
  }

  private static Optional<String> getLinuxDistributionName() {
    Optional<String> res;

    // The os-release file is tried first, so the external command runs only when the file gives no
    // match.
    res = getLinuxDistributionName("/etc/os-release", "NAME");
    if (res.isPresent())
      return res;

    res = getLinuxDistributionName(Arrays.asList("lsb_release", "-ds"));
    if (res.isPresent())
      return res;

    return Optional.empty();
  }

  /**
   * Skips spaces and tabs, then for each character: note whether bit 31 is set, shift left one,
   * XOR in the character, and XOR in 1 if bit 31 was set. For "ab": 97 after 'a', then 194 XOR 98
   * = 160 after 'b'; "a b" also gives 160.
   */
  private static long getHashCodePVS(String input) {
    long sum = 0;
    for (char ch : input.toCharArray()) {
      if (ch == ' ' || ch == '\t')
        continue;
      boolean hiBit = (sum & Integer.toUnsignedLong(0x80000000)) != 0;
      sum <<= 1;
      sum ^= (long) ch;
      if (hiBit)
        sum ^= Integer.toUnsignedLong(1);
    }
    return sum;
  }

  public static void sendLicenseRegistration(@NotNull String name,
                                             @NotNull String key,
                                             @NotNull License license)
  {
    if (!license.valid || license.isFreeLicense(name, key))
      return;

    File wlmDir = new File(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY);
    if (!(wlmDir.exists() || wlmDir.mkdirs()))
      return;

    File disableDiag = new File(
        Utils.absolutePath(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY, "DisableDiag"));
    if (disableDiag.exists())
      return;

    String hashFileName = Utils.absolutePath(AnalyzerConfig.PVS_JAVA_STANDARD_DIRECTORY,
        "30d59484437b42b");
    // newHash is the key's hash plus a fixed offset; a stored first line equal to it means this
    // key was already handled, while an unparseable or zero line counts as no record.
    long newHash = 4294967296L + getHashCodePVS(key);

    try {
      if (new File(hashFileName).exists()) {
        Optional<String> line = Files.lines(Paths.get(hashFileName)).findFirst();
        if (line.isPresent()) {
          long oldHash = line.get().matches("-?\\d+") ? Long.parseLong(line.get()) : 0;
          if (oldHash != 0 && newHash == oldHash)
            return;
        }
      }

      HttpURLConnection connection = null;

      try {
        String osName, osVersion;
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

        String pcName = InetAddress.getLocalHost().getHostName();
        // Drops the last dot-separated number, so a version 1.2.3 is sent as 1.2.
        String pvsVersion = Version.getActualVersion().replaceAll("\\.\\d+$", "");

        // Only spaces are percent-encoded; other characters in the values go into the body
        // unchanged.
        String data = String.format(
            "key=%1$s&type=%2$s&os=%3$s&version=%4$s&language=Java&pvsversion=%5$s&pcname=%6$s",
            key,
            license.type,
            osName,
            osVersion,
            pvsVersion,
            pcName).replace(" ", "%20");

        URL url = new URL("https://license-server.example/");
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setConnectTimeout(10000);
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream())) {
          outputStreamWriter.write(data);
        }

      } finally {
        if (connection != null)
          connection.disconnect();
      }
    } catch (Exception e) {
      // nothing
    }

    // Reached whether the request succeeded or threw, since exceptions above are swallowed; the
    // next call with the same key then stops at the hash comparison.
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(hashFileName))) {
      writer.write(String.valueOf(newHash));
    } catch (IOException e) {
      // nothing
    }
  }
}

package com.pelsatec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/**
 * User name and license key read from a license file: either two lines, user name then key (the
 * form LicenseWriter writes), or the IDE plug-ins' settings XML (*.xml).
 */
public final class LicenseFileInfo {
  @NotNull
  private final String userName;
  @NotNull
  private final String licenseKey;

  private LicenseFileInfo(@NotNull String userName, @NotNull String licenseKey) {
    this.userName = userName;
    this.licenseKey = licenseKey;
  }

  @NotNull
  public static LicenseFileInfo readFromStandardPath() throws IOException, ParserConfigurationException, SAXException {
    return readFrom(AnalyzerConfig.getExistLicenseFileStandardPath());
  }

  /**
   * The two-line form must hold exactly two lines; the first loses any byte order mark.
   */
  @NotNull
  public static LicenseFileInfo readFrom(@NotNull String path) throws IOException, ParserConfigurationException, SAXException {
    if (!Files.isRegularFile(Paths.get(path))) {
      throw new FileNotFoundException(path);
    }
    List<String> lines = path.toLowerCase().endsWith(".xml")
            ? List.of(Utils.getLicenseInfoFromSettingsXml(path).split(System.lineSeparator(), -1))
            : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
    if (lines.size() != 2) {
      throw new IOException("expected 2 lines, got " + lines.size() + " in " + path);
    }
    return new LicenseFileInfo(lines.get(0).replaceAll("\uFEFF", "").trim(), lines.get(1).trim());
  }

  @NotNull
  public String getUserName() {
    return userName;
  }

  @NotNull
  public String getLicenseKey() {
    return licenseKey;
  }
}

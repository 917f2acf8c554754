/*
 * Checks that a licence written by LicenseWriter for one config is read back by another config
 * that names the same path, and that LicenseFileInfo.readFrom accepts an XML settings file or a
 * two-line text file, trimming the values it reads.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelsatec.util.license.LicenseWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseFileInfoTest {

  @TempDir
  Path dir;

  @Test
  void writtenLicenseFileFillsTheCredentialsOfAConfigThatNamesIt() throws Exception {
    AnalyzerConfig activation = AnalyzerConfig.blankConfig();
    // The licence path lies in a subfolder that does not exist yet, so the write has to create it
    // for the read below to succeed.
    activation.licensePath = dir.resolve("sub/user.lic").toString();
    LicenseWriter.forConfig(activation).write("user", "KEY-1");

    AnalyzerConfig config = AnalyzerConfig.blankConfig();
    config.licensePath = activation.licensePath;
    config.normalizeAndReadLicenseFile();
    assertEquals("user", config.getUserName());
    assertEquals("KEY-1", config.getLicenseKey());
  }

  @Test
  void settingsXmlAndTwoLineFilesAreRead() throws Exception {
    Path xml = dir.resolve("Settings.xml");
    Files.writeString(xml, "<?xml version=\"1.0\"?><ApplicationSettings><UserName>xml user</UserName>"
        + "<SerialNumber> XML-KEY </SerialNumber></ApplicationSettings>");
    LicenseFileInfo fromXml = LicenseFileInfo.readFrom(xml.toString());
    assertEquals("xml user", fromXml.getUserName());
    assertEquals("XML-KEY", fromXml.getLicenseKey());

    Path lic = dir.resolve("bom.lic");
    // The file starts with a byte order mark and the name has a trailing space; both must be
    // dropped from the user name.
    Files.writeString(lic, "\uFEFFname \nKEY-2\n");
    assertEquals("name", LicenseFileInfo.readFrom(lic.toString()).getUserName());

    // A third line makes the file invalid, so readFrom must fail with IOException.
    Files.writeString(lic, "name\nKEY\nextra\n");
    assertThrows(IOException.class, () -> LicenseFileInfo.readFrom(lic.toString()));
  }
}

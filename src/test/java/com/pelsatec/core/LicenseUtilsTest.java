package com.pelsatec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.runner.NativeLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseUtilsTest {

  @BeforeAll
  static void loadNativeLibrary() {
    NativeLoader.load();
  }

  @Test
  void everyLicenceIsRefused() {
    RegistrationInfo info = LicenseUtils.checkLicense("user", "AAAA-BBBB-CCCC-DDDD");
    assertFalse(info.getValid());
    assertTrue(info.getNoLicense());
    assertFalse(info.isEnterpriseLicense());
    assertEquals("", info.getLicenseType());
    assertEquals(0, info.getTimeout());
    assertEquals(0, info.getDaysLeft());
    assertEquals("user", info.getUsername());
    info.delete();
  }
}

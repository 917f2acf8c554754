/*
 * Checks that WarningCategorizer.byName maps a warning code to its group and language by the range
 * its number falls in, giving UNKNOWN for both when the number lies in no known range or the name
 * is not a code at all, and that WarningGroup.byCode maps a bare number to its group.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class WarningCategorizerTest {

  @Test
  void codesFallIntoTheGroupAndLanguageOfTheirRange() {
    assertEquals(Pair.of(WarningGroup.FAILS, WarningLanguage.JAVA), WarningCategorizer.byName("V061"));
    // V009 and V061 share the FAILS group but differ in language, so both group and language
    // depend on the number's range.
    assertEquals(Pair.of(WarningGroup.FAILS, WarningLanguage.C_CPP), WarningCategorizer.byName("V009"));
    assertEquals(Pair.of(WarningGroup.VIVA64, WarningLanguage.C_CPP), WarningCategorizer.byName("V004"));
    assertEquals(Pair.of(WarningGroup.GA, WarningLanguage.JAVA), WarningCategorizer.byName("V6008"));
    assertEquals(Pair.of(WarningGroup.OWASP, WarningLanguage.JAVA), WarningCategorizer.byName("V5305"));
    assertEquals(Pair.of(WarningGroup.AUTOSAR, WarningLanguage.C_CPP), WarningCategorizer.byName("V3501"));
    assertEquals(Pair.of(WarningGroup.UNKNOWN, WarningLanguage.UNKNOWN), WarningCategorizer.byName("V4500"));
    // A name that is not a code gives UNKNOWN for both parts instead of an error.
    assertEquals(Pair.of(WarningGroup.UNKNOWN, WarningLanguage.UNKNOWN), WarningCategorizer.byName("Renew"));
    assertEquals(WarningGroup.OPTIMIZATION, WarningGroup.byCode(801));
  }
}

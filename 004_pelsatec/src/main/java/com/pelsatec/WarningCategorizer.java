/*
 * Turns a numeric diagnostic code into a group and language pair by scanning an ordered table of
 * inclusive ranges. byName gets the number from a warning name through Warning.getCode and then
 * calls byCode, which WarningGroup.byCode also uses. A code in no range, such as 4200, 8700, 9500,
 * zero or a negative number, gives UNKNOWN for both parts.
 */
package com.pelsatec;

import com.pelsatec.warnings.Warning;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * Sorts a diagnostic code such as "V6008" into its group and language by the code ranges of the
 * analyzers. Codes below 100 are the analyzers' own failures (V004 excepted, a 64-bit diagnostic).
 */
public final class WarningCategorizer {
    /**
     * Both bounds are inclusive, so a code c matches when begin <= c <= end; a single code such as
     * V004 is written as begin equal to end.
     */
    private record Range(int begin, int end, WarningGroup group, WarningLanguage language) {
    }

    // The first range holding a code wins.
    private static final List<Range> RANGES = List.of(
            new Range(4, 4, WarningGroup.VIVA64, WarningLanguage.C_CPP),
            new Range(1, 39, WarningGroup.FAILS, WarningLanguage.C_CPP),
            new Range(50, 59, WarningGroup.FAILS, WarningLanguage.CS),
            new Range(60, 69, WarningGroup.FAILS, WarningLanguage.JAVA),
            new Range(40, 99, WarningGroup.FAILS, WarningLanguage.UNKNOWN),
            new Range(100, 499, WarningGroup.VIVA64, WarningLanguage.C_CPP),
            new Range(500, 799, WarningGroup.GA, WarningLanguage.C_CPP),
            new Range(800, 999, WarningGroup.OPTIMIZATION, WarningLanguage.C_CPP),
            new Range(1000, 1999, WarningGroup.GA, WarningLanguage.C_CPP),
            new Range(2000, 2499, WarningGroup.CUSTOMER_SPECIFIC, WarningLanguage.C_CPP),
            new Range(2500, 2999, WarningGroup.MISRA, WarningLanguage.C_CPP),
            new Range(3000, 3499, WarningGroup.GA, WarningLanguage.CS),
            new Range(3500, 3999, WarningGroup.AUTOSAR, WarningLanguage.C_CPP),
            new Range(4000, 4199, WarningGroup.OPTIMIZATION, WarningLanguage.CS),
            new Range(5000, 5299, WarningGroup.OWASP, WarningLanguage.C_CPP),
            new Range(5300, 5599, WarningGroup.OWASP, WarningLanguage.JAVA),
            new Range(5600, 5799, WarningGroup.OWASP, WarningLanguage.CS),
            new Range(5800, 5899, WarningGroup.OWASP, WarningLanguage.ECMAScript),
            new Range(5900, 5999, WarningGroup.OWASP, WarningLanguage.GO),
            new Range(6000, 6499, WarningGroup.GA, WarningLanguage.JAVA),
            new Range(6500, 6999, WarningGroup.GA, WarningLanguage.KOTLIN),
            new Range(7000, 7999, WarningGroup.GA, WarningLanguage.ECMAScript),
            new Range(8000, 8499, WarningGroup.GA, WarningLanguage.GO),
            new Range(9000, 9499, WarningGroup.GA, WarningLanguage.PYTHON)
    );

    /**
     * Holds only static lookups, so it is never instantiated.
     */
    private WarningCategorizer() {
    }

    /**
     * Package-private and never returns null: the orElse pair covers every code that no range
     * holds.
     */
    @NotNull
    static Pair<WarningGroup, WarningLanguage> byCode(int code) {
        // Traced in table order: code 4 stops at the first range (VIVA64, C_CPP) before reaching
        // 1–39. Code 55 passes 1–39 and stops at 50–59 (FAILS, CS), so it never reaches the
        // catch-all 40–99. Only codes such as 45 or 75 fall through to that catch-all and get
        // FAILS with UNKNOWN language.
        return RANGES.stream()
                .filter(range -> range.begin <= code && code <= range.end)
                .findFirst()
                .map(range -> Pair.of(range.group, range.language))
                .orElse(Pair.of(WarningGroup.UNKNOWN, WarningLanguage.UNKNOWN));
    }

    /**
     * Names other than "V" followed by digits, such as "Renew", are UNKNOWN in both parts.
     */
    @NotNull
    public static Pair<WarningGroup, WarningLanguage> byName(@NotNull String name) {
        // The number that Warning.getCode yields goes through byCode, so a name carrying 6008
        // gives GA and JAVA. When no number is found, the fallback pair is returned without any
        // range lookup.
        return Warning.getCode(name)
                .map(WarningCategorizer::byCode)
                .orElse(Pair.of(WarningGroup.UNKNOWN, WarningLanguage.UNKNOWN));
    }
}

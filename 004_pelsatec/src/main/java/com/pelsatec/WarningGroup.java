/*
 * Analyzer rule groups, each with the text shown for it. UNKNOWN covers codes that the
 * categorizer's ranges leave out.
 */
package com.pelsatec;

import org.jetbrains.annotations.NotNull;

public enum WarningGroup {
    GA("General Analysis"),
    OPTIMIZATION("Micro-Optimizations"),
    VIVA64("64-bit"),
    CUSTOMER_SPECIFIC("Customer Specific"),
    MISRA("MISRA"),
    AUTOSAR("AUTOSAR"),
    OWASP("OWASP"),
    FAILS("Fails"),
    UNKNOWN("Unknown");

    @NotNull
    public final String groupText;

    WarningGroup(@NotNull String groupText) {
        this.groupText = groupText;
    }

    @NotNull
    public static WarningGroup byCode(int code) {
        // Keeps only the group half of the categorizer's pair, so code 2600 gives MISRA.
        return WarningCategorizer.byCode(code).getKey();
    }
}

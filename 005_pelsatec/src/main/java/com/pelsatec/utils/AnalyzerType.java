/*
 * Classifies a diagnostic code string into an analyzer group. It strips the first character,
 * parses the rest as an integer and matches the number against inclusive numeric ranges.
 * getAnalyzerType handles null, empty and non-numeric input, and byCode walks a fixed chain of
 * checks in which the first match wins. The range pairs below are disjoint, so only the position
 * of the special single-digit cases matters to the result. Codes outside every range, and several
 * ranges that are listed, resolve to UNKNOWN.
 */
package com.pelsatec.utils;

public enum AnalyzerType {
    General,
    Optimization,
    CustomerSpecific,
    Viva64,
    MISRA,
    OWASP,
    AUTOSAR,
    UNKNOWN;

    /**
     * Each BEGIN/END pair is inclusive on both ends, because byCode compares with >= and <=. Gaps
     * between pairs, such as 4200 to 4999, fall through to UNKNOWN.
     */
    public static final int VIVA64_C_CPP_ERROR_CODE_BEGIN = 100;
    public static final int VIVA64_C_CPP_ERROR_CODE_END = 499;

    public static final int GENERAL_C_CPP_LOW_ERROR_CODE_BEGIN = 500;
    public static final int GENERAL_C_CPP_LOW_ERROR_CODE_END = 799;

    public static final int OPTIMIZATION_C_CPP_ERROR_CODE_BEGIN = 800;
    public static final int OPTIMIZATION_C_CPP_ERROR_CODE_END = 999;

    public static final int GENERAL_C_CPP_HIGH_ERROR_CODE_BEGIN = 1000;
    public static final int GENERAL_C_CPP_HIGH_ERROR_CODE_END = 1999;

    public static final int CUSTOMER_SPECIFIC_C_CPP_ERROR_CODE_BEGIN = 2000;
    public static final int CUSTOMER_SPECIFIC_C_CPP_ERROR_CODE_END = 2499;

    public static final int MISRA_C_CPP_ERROR_CODE_BEGIN = 2500;
    public static final int MISRA_C_CPP_ERROR_CODE_END = 2999;

    public static final int GENERAL_CS_ERROR_CODE_BEGIN = 3000;
    public static final int GENERAL_CS_ERROR_CODE_END = 3499;

    /**
     * Private because only isInDeletedAUTOSARGroupRange reads these bounds; codes in this range
     * yield UNKNOWN rather than AUTOSAR.
     */
    private static final int AUTOSAR_C_CPP_ERROR_CODE_BEGIN = 3500;
    private static final int AUTOSAR_C_CPP_ERROR_CODE_END = 3999;

    public static final int OPTIMIZATION_CS_ERROR_CODE_BEGIN = 4000;
    public static final int OPTIMIZATION_CS_ERROR_CODE_END = 4199;

    public static final int OWASP_C_CPP_ERROR_CODE_BEGIN = 5000;
    public static final int OWASP_C_CPP_ERROR_CODE_END = 5299;

    public static final int OWASP_JAVA_ERROR_CODE_BEGIN = 5300;
    public static final int OWASP_JAVA_ERROR_CODE_END = 5599;

    public static final int OWASP_CS_ERROR_CODE_BEGIN = 5600;
    public static final int OWASP_CS_ERROR_CODE_END = 5799;

    public static final int OWASP_ECMAScript_ERROR_CODE_BEGIN = 5800;
    public static final int OWASP_ECMAScript_ERROR_CODE_END = 5899;

    public static final int OWASP_GO_ERROR_CODE_BEGIN = 5900;
    public static final int OWASP_GO_ERROR_CODE_END = 5999;

    public static final int GENERAL_JAVA_ERROR_CODE_BEGIN = 6000;
    public static final int GENERAL_JAVA_ERROR_CODE_END = 6499;

    public static final int GENERAL_KOTLIN_ERROR_CODE_BEGIN = 6500;
    public static final int GENERAL_KOTLIN_ERROR_CODE_END = 6999;

    public static final int GENERAL_ECMAScript_ERROR_CODE_BEGIN = 7000;
    public static final int GENERAL_ECMAScript_ERROR_CODE_END = 7999;

    public static final int GENERAL_GO_ERROR_CODE_BEGIN = 8000;
    public static final int GENERAL_GO_ERROR_CODE_END = 8499;

    public static final int GENERAL_PYTHON_ERROR_CODE_BEGIN = 9000;
    public static final int GENERAL_PYTHON_ERROR_CODE_END = 9499;

    /**
     * Any single leading character is dropped before parsing, not only V: "V501" and "X501" both
     * give 501 and thus General, and "V4" gives Viva64.
     */
    public static AnalyzerType getAnalyzerType(final String name){
        if (name == null || name.isEmpty())
            return UNKNOWN;
        try{
            // Diagnostic code always contain leading character
            final int warningErrorCode = Integer.parseInt(name.substring(1));
            return byCode(warningErrorCode);
        }
        catch (Exception ex){
            // Reached when the remainder is not an integer, e.g. "VTEST" (parsing "TEST") or the
            // one-character "V" (parsing an empty string); of these names only a case-insensitive
            // External maps to General.
            return name.equalsIgnoreCase("External") ? General : UNKNOWN;
        }
    }

    /**
     * Inclusive test for the range whose codes are reported as UNKNOWN instead of AUTOSAR.
     */
    private static boolean isInDeletedAUTOSARGroupRange(final int warningErrorCode){
        return warningErrorCode >= AUTOSAR_C_CPP_ERROR_CODE_BEGIN && warningErrorCode <= AUTOSAR_C_CPP_ERROR_CODE_END;
    }

    /**
     * Returns the first matching group; the below-100 checks come first, so 0, negatives and small
     * codes never reach the range tests.
     */
    private static AnalyzerType byCode(final int code) {

        // Code 4 must be tested before the below-100 rule, otherwise it would become UNKNOWN like
        // every other code from 0 to 99.
        if(code == 4)
            return Viva64;
        if(code == 9)
            return UNKNOWN;
        if((code >= 1 && code <= 3) || (code >= 5 && code <= 39))
            return UNKNOWN;
        if(code >= 40 && code <= 49)
            return UNKNOWN;
        if(code >= 50 && code <= 59)
            return UNKNOWN;
        if(code >= 60 && code <= 69)
            return UNKNOWN;
        if(code >= 70 && code <= 79)
            return UNKNOWN;
        if(code >= 80 && code <=89)
            return UNKNOWN;
        if(code >= 90 && code <=99)
            return UNKNOWN;
        // Catches 0 and negative values; e.g. "V-5" parses to -5 and returns UNKNOWN here.
        if(code < VIVA64_C_CPP_ERROR_CODE_BEGIN)
            return UNKNOWN;
        if(code >= VIVA64_C_CPP_ERROR_CODE_BEGIN && code <= VIVA64_C_CPP_ERROR_CODE_END)
            return Viva64;
        if(code >= GENERAL_C_CPP_LOW_ERROR_CODE_BEGIN && code <= GENERAL_C_CPP_LOW_ERROR_CODE_END)
            return General;
        if(code >= OPTIMIZATION_C_CPP_ERROR_CODE_BEGIN && code <= OPTIMIZATION_C_CPP_ERROR_CODE_END)
            return Optimization;
        if(code >= GENERAL_C_CPP_HIGH_ERROR_CODE_BEGIN && code <= GENERAL_C_CPP_HIGH_ERROR_CODE_END)
            return General;
        if(code >= CUSTOMER_SPECIFIC_C_CPP_ERROR_CODE_BEGIN && code <= CUSTOMER_SPECIFIC_C_CPP_ERROR_CODE_END)
            return CustomerSpecific;
        if(code >= MISRA_C_CPP_ERROR_CODE_BEGIN && code <= MISRA_C_CPP_ERROR_CODE_END)
            return MISRA;
        if(code >= GENERAL_CS_ERROR_CODE_BEGIN && code <= GENERAL_CS_ERROR_CODE_END)
            return General;
        if(isInDeletedAUTOSARGroupRange(code))
            return UNKNOWN; // AUTOSAR - These warnings has been deleted
        if(code >= OPTIMIZATION_CS_ERROR_CODE_BEGIN && code <= OPTIMIZATION_CS_ERROR_CODE_END)
            return Optimization;
        if(code >= OWASP_C_CPP_ERROR_CODE_BEGIN && code <= OWASP_C_CPP_ERROR_CODE_END)
            return OWASP;
        if(code >= OWASP_JAVA_ERROR_CODE_BEGIN && code <= OWASP_JAVA_ERROR_CODE_END)
            return OWASP;
        if(code >= OWASP_CS_ERROR_CODE_BEGIN && code <= OWASP_CS_ERROR_CODE_END)
            return OWASP;
        if(code >= OWASP_ECMAScript_ERROR_CODE_BEGIN && code <= OWASP_ECMAScript_ERROR_CODE_END)
            return OWASP;
        if(code >= OWASP_GO_ERROR_CODE_BEGIN && code <= OWASP_GO_ERROR_CODE_END)
            return OWASP;
        if(code >= GENERAL_JAVA_ERROR_CODE_BEGIN && code <= GENERAL_JAVA_ERROR_CODE_END)
            return General;
        // Kotlin codes 6500 to 6999 have bounds but still map to UNKNOWN, as do Python codes 9000
        // to 9499 below.
        if(code >= GENERAL_KOTLIN_ERROR_CODE_BEGIN && code <= GENERAL_KOTLIN_ERROR_CODE_END)
            return UNKNOWN;
        if(code >= GENERAL_ECMAScript_ERROR_CODE_BEGIN && code <= GENERAL_ECMAScript_ERROR_CODE_END)
            return General;
        if(code >= GENERAL_GO_ERROR_CODE_BEGIN && code <= GENERAL_GO_ERROR_CODE_END)
            return General;
        if(code >= GENERAL_PYTHON_ERROR_CODE_BEGIN && code <= GENERAL_PYTHON_ERROR_CODE_END)
            return UNKNOWN;
        // Fallback for codes in no listed range, such as 4500, 8700 or anything from 9500 upward.
        return UNKNOWN;
    }
}

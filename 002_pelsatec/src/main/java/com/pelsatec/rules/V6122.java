/*
 * Flags date-format pattern literals that use 'Y' (week year) where 'y' is likely meant.
 * Constructor calls whose declaring type has a simple name in TARGET_CLASSES, and calls named
 * ofPattern whose return type has such a name, pass their first argument to handleMatchInvocation.
 * It reports the argument only if it is a literal that datePatternIsIncorrect rejects. Types are
 * matched by simple name only, so any class with one of these names qualifies.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.support.reflect.code.CtLiteralImpl;

/**
 * Diagnosis for V6122 rule.
 */
public class V6122 extends PelsaTecRule {
    private final Pattern rule =
            new PatternBuilder()
                    .setMessage("Usage of 'Y' (week year) pattern was detected: it was probably intended to use 'y' (year).")
                    .setLevel(WarningLevel.LEVEL_1).build();
    private static final Set<String> TARGET_CLASSES = new HashSet<>();
    /**
     * Matches text that contains both 'y' and 'Y' in either order; such mixed patterns are not
     * reported.
     */
    private static final java.util.regex.Pattern PATTERN_EXCEPTION =
            java.util.regex.Pattern.compile(".*y{1,4}.*Y{1,4}.*|.*Y{1,4}.*y{1,4}.*");

    static {
        TARGET_CLASSES.add("SimpleDateFormat");
        TARGET_CLASSES.add("DateTimeFormatter");
    }

    @Override
    public <T> void visitCtConstructorCall(final CtConstructorCall<T> inv) {
        // The declaring type is assumed to be non-null once the executable exists.
        if (inv.getExecutable() != null
                && TARGET_CLASSES.contains(inv.getExecutable().getDeclaringType().getSimpleName())) {
            handleMatchInvocation(inv);
        }
    }

    @Override
    public <T> void visitCtInvocation(final CtInvocation<T> inv) {
        if (inv.getExecutable() != null
                && inv.getExecutable().getType() != null
                && TARGET_CLASSES.contains(inv.getExecutable().getType().getSimpleName())
                && inv.getExecutable().getSimpleName().equals("ofPattern")) {
            handleMatchInvocation(inv);
        }
    }

    private void handleMatchInvocation(final CtAbstractInvocation<?> inv) {
        if (inv.getArguments().isEmpty()) {
            return;
        }

        // here we assume the first parameter is always pattern string
        final CtExpression<?> para = inv.getArguments().get(0);
        // Only literal arguments are checked; a constant or a concatenated string is not analysed.
        // The literal's printed form keeps its quotes, which datePatternIsIncorrect strips.
        if (para instanceof CtLiteralImpl && datePatternIsIncorrect(para.toString())) {
            rule.add(para, para);
        }
    }

    /**
     * Compiles correct format: "yyyy-MM-dd HH:mm:ss.SSS", "yyyy", "MM",
     *                          "HH:mm:ss.SSS", "mm-dd"
     *
     * @param date - date string to check
     * @return true if date pattern is incorrect
     * Compiles incorrect format: "YYYY-MM-dd HH:mm:ss.SSS",
     *                            "HH:mm:ss.SSSY",  "mm-Y"
     */
    private boolean datePatternIsIncorrect(String date) {
        date = date.replaceAll("\"", "");
        // Traces: "YYYY-MM-dd" has Y, no w, not only Y, no y, so it is reported. "YYYY" alone is
        // not reported, and "YYYY-ww" is skipped because week fields make week year plausible.
        return (date.contains("Y")
                && !date.contains("w")
                && !StringUtils.containsOnly(date, 'Y')
                && !PATTERN_EXCEPTION.matcher(date).matches());
    }
}

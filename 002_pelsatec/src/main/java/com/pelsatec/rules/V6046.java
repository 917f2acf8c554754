/*
 * Checks calls whose format argument is described by the method annotation against the arguments
 * that follow it. visitCtInvocation reads the format string's constant value and counts the
 * arguments after it, taking the length of a single array argument from value analysis. For
 * printf-style formats, parse splits the string into FormatSpecifier items with resolved argument
 * positions, and checkTypes with typeConstraint tests conversions, flags and argument types. For
 * anchor-style formats each "{}" consumes one argument, and a trailing throwable may stay unused.
 * Finally, positions never referenced and references beyond the last argument are reported.
 */
package com.pelsatec.rules;

import com.pelsatec.core.FormatterStyle;
import com.pelsatec.core.OptionalStringView;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.support.SpoonClassNotFoundException;

public class V6046 extends PelsaTecRule {

    private final Pattern missingRule = new PatternBuilder()
            .setMessage("Incorrect format. A different number of format items is expected. Missing arguments: %s.")
            .setCwe(685)
            .build();
    private final Pattern unusedArgumentsRule = new PatternBuilder()
            .setMessage("Incorrect format. A different number of format items is expected. Arguments not used: %s.")
            .setLevel(WarningLevel.LEVEL_2)
            .setCwe(685)
            .build();
    private final Pattern invalidTypeRule = new PatternBuilder()
            .setMessage("Incorrect format. Incompatible types for argument %1$s: '%3$s' is required.")
            .setExtendedMessage("Incorrect format. Incompatible types for argument '%2$s': '%3$s' is required.")
            .setCwe(686)
            .build();
    private final Pattern invalidSpecifier = new PatternBuilder()
            .setMessage("Illegal format specifier: '%s'.")
            .setCwe(628)
            .build();

    /**
     * Groups follow the java.util.Formatter syntax
     * %[index$][flags][width][.precision][t]conversion; the FormatSpecifier constructor reads the
     * named groups.
     */
    private static final java.util.regex.Pattern FORMAT_SPECIFIER =
            java.util.regex.Pattern.compile("%((?<index>\\d+)\\$)?(?<flags>[-#+ 0,(<]*)?(?<width>\\d+)?(\\.(?<precision>\\d+))?(?<time>[tT])?(?<type>[a-zA-Z%])");

    /**
     * Matches the literal placeholder "{}" used by anchor-style formats.
     */
    private static final java.util.regex.Pattern ANCHOR_SPECIFIER =
            java.util.regex.Pattern.compile("\\{}");

    /**
     * One piece of a parsed format string, either literal text or a specifier; absent parts are
     * stored as empty strings so callers can use isEmpty and contains without null checks.
     */
    public static class FormatSpecifier {
        @NotNull
        public final String explicitIndex;
        @NotNull
        public final String text;
        @NotNull
        public final String flags;
        @NotNull
        public final String width;
        @NotNull
        public final String time;
        @NotNull
        public final String type;
        @NotNull
        public final String precision;

        /**
         * TEXT is literal text, SPECIFIER consumes an argument, and SPECIFIER_WITHOUT_ARGUMENT
         * marks %% and %n.
         */
        enum Kind {
            TEXT,
            SPECIFIER,
            SPECIFIER_WITHOUT_ARGUMENT
        }
        
        @NotNull
        public Kind kind = Kind.SPECIFIER;

        /**
         * The 1-based argument position assigned by parse; it stays 0 for text and for %% and %n,
         * and a specifier can also get 0, e.g. "%<s" at the start or "%0$s".
         */
        public int index = 0;
        private String nonNull(String value) {
            return value == null ? "" : value;
        }
        /**
         * Groups that did not take part in the match return null and are stored as "".
         */
        public FormatSpecifier(Matcher matcher) {
            text = matcher.group();
            explicitIndex = nonNull(matcher.group("index"));
            type = nonNull(matcher.group("type"));
            time = nonNull(matcher.group("time"));
            flags = nonNull(matcher.group("flags"));
            width = nonNull(matcher.group("width"));
            precision = nonNull(matcher.group("precision"));
        }
        /**
         * Builds a literal text piece with every specifier part empty.
         */
        public FormatSpecifier(@NotNull String value) {
            text = value;
            explicitIndex = "";
            flags = "";
            width = "";
            time = "";
            type = "";
            precision = "";
            kind = Kind.TEXT;
        }
        public boolean isSpecifier() {
            return kind != Kind.TEXT;
        }
        public boolean needsArgument() {
            return kind == Kind.SPECIFIER;
        }
        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        // The format argument's position comes from the method annotation; a negative index, or
        // one past the last argument, ends the check.
        int formatIndex = getMethodAnnotation(invocation).getFormatArgument().getIndex();
        if (formatIndex < 0 || formatIndex >= invocation.getArguments().size()) return;
        // Arguments after the format string are numbered from 1 in the reports, e.g. for format(f,
        // a, b) a is 1 and b is 2.
        List<CtExpression<?>> arguments = invocation.getArguments()
                .subList(formatIndex + 1, invocation.getArguments().size());
        int argumentsNumber = arguments.size();
        boolean isArrayArgs = false;
        // A single array-typed argument is taken as the varargs array, and its analysed length
        // becomes the argument count. The arguments list is emptied so no per-argument type check
        // runs. If the length is not one known integer, a get() throws and the call is skipped.
        if (argumentsNumber == 1 && arguments.get(0).getType() instanceof CtArrayTypeReference<?>) {
            isArrayArgs = true;
            try {
                argumentsNumber = getValue(arguments.get(0)).toPointer().getLength().get()
                        .singletonValue().get().toInt().get();
                arguments = Collections.emptyList();
            } catch (Exception e) { return; }
        }
        // Without one known string value for the format there is nothing to check.
        OptionalStringView formatView =
                getValue((CtElement) invocation.getArguments().get(formatIndex)).getVirtualValue().getSingletonString();
        if (!formatView.isPresent()) return;

        // Highest argument position referenced by the format; it is compared with the argument
        // count at the end.
        int maxIndex = 0;
        // Positions 1..argumentsNumber not yet referenced; three arguments give {1, 2, 3}, and no
        // arguments give an empty set.
        Set<Integer> unusedArguments = IntStream.range(1, argumentsNumber + 1).boxed()
                .collect(Collectors.toSet());
        FormatterStyle formatterStyle = getMethodAnnotation(invocation).getFormatArgument().getStyle();

        switch (formatterStyle) {
            case Printf: {
                for (FormatSpecifier specifier: parse(formatView.get())) {
                    // Only literal text is skipped; %% and %n still go through the flag checks
                    // below.
                    if (!specifier.isSpecifier()) continue;
                    maxIndex = Math.max(specifier.index, maxIndex);
                    if (specifier.needsArgument()) {
                        // Position 0 cannot name an argument, so it is reported as missing at
                        // once.
                        if (specifier.index == 0) missingRule.add(invocation, 0);
                        unusedArguments.remove(specifier.index);
                    }
                    // java.util.Formatter rejects the '-' flag without a width, e.g. "%-s".
                    if (specifier.flags.contains("-") && specifier.width.isEmpty()) {
                        invalidSpecifier.add(invocation, specifier.text);
                    }
                    CtExpression<?> argument = null;
                    // Positions beyond the known arguments, and all positions when the arguments
                    // came as an array, leave argument null, which typeConstraint ignores.
                    if (specifier.index > 0 && specifier.index <= arguments.size()) {
                        argument = arguments.get(specifier.index - 1);
                    }
                    try {
                        // Date/time conversions (%t, %T) are not type-checked here, and classes
                        // that cannot be resolved during the check are ignored.
                        if (specifier.time.isEmpty()) {
                            checkTypes(invocation, argument, specifier);
                        }
                    } catch (SpoonClassNotFoundException ignored) {}
                }
                break;
            }
            case Anchor: {
                // Each "{}" removes one still-unused position and raises maxIndex by one, e.g. "{}
                // {}" with three arguments leaves one position unused and maxIndex at 2.
                Matcher m = ANCHOR_SPECIFIER.matcher(formatView.get());
                Iterator<Integer> iterator = unusedArguments.iterator();
                while (m.find()) {
                    if (iterator.hasNext()) {
                        iterator.next();
                        iterator.remove();
                    }
                    maxIndex++;
                }
                if (!unusedArguments.isEmpty()) {
                    // When positions remain unused, the last argument may be a throwable passed
                    // after the placeholders, and that one is not counted as unused.
                    CtExpression<?> lastArgument =
                            invocation.getArguments().get(invocation.getArguments().size() - 1);
                    // For an array argument the candidate is the last element of the array
                    // literal, written either inline or in the initializer of the variable read.
                    // Any other initializer ends the check without a report, and an empty array
                    // gives null.
                    if (isArrayArgs) {
                        CtExpression<?> argExpression = invocation.getArguments().get(formatIndex + 1);
                        if (argExpression instanceof CtNewArray<?>) {
                            CtNewArray<?> argsArray = (CtNewArray<?>) argExpression;
                            lastArgument = argsArray.getElements().isEmpty() ? null
                                    : argsArray.getElements().get(argsArray.getElements().size() - 1);
                        } else if (argExpression instanceof CtVariableRead<?>) {
                            CtVariable<?> arrayVariable = ((CtVariableRead<?>) argExpression).getVariable().getDeclaration();
                            CtExpression<?> defaultExpression = arrayVariable.getDefaultExpression();
                            if (!(defaultExpression instanceof CtNewArray<?>)) return;
                            List<CtExpression<?>> elementsOfArray = ((CtNewArray<?>) defaultExpression).getElements();
                            lastArgument = elementsOfArray.isEmpty() ? null : elementsOfArray.get(elementsOfArray.size() - 1);
                        }
                    }
                    // A variable whose type cannot be resolved, or whose topmost superclass is
                    // Throwable, frees the last position, argumentsNumber.
                    if (lastArgument instanceof CtVariableRead<?>) {
                        CtVariable<?> ctVariable = ((CtVariableRead<?>) lastArgument).getVariable().getDeclaration();
                        if (ctVariable != null
                                && (ctVariable.getType().getTypeDeclaration() == null
                                    || superClassIsThrowable(ctVariable.getType()))) {
                            Integer indexThrowable = argumentsNumber;
                            unusedArguments.removeIf(el -> el.equals(indexThrowable));
                        }
                    }
                    // The same applies when RulesUtils.isSubtypeOf finds the last argument to be a
                    // Throwable subtype, which also covers expressions that are not plain variable
                    // reads.
                    if (RulesUtils.isSubtypeOf(lastArgument, "java.lang.Throwable")) {
                        Integer indexThrowable = argumentsNumber;
                        unusedArguments.removeIf(el -> el.equals(indexThrowable));
                    }
                }
                break;
            }
            // Other formatter styles are not checked and produce no reports.
            default:
                return;
        }
        if (!unusedArguments.isEmpty()) {
            // Unused positions are listed comma-separated, e.g. "2, 3".
            unusedArgumentsRule.add(invocation,
                    unusedArguments.stream().map(Object::toString).collect(Collectors.joining(", ")));
        }
        // E.g. "%s %s" with one argument gives maxIndex 2 > 1, reported with 2.
        if (maxIndex > argumentsNumber) {
            missingRule.add(invocation, maxIndex);
        }
    }

    /**
     * Splits the format into text and specifier pieces in source order and assigns positions as
     * java.util.Formatter does. Ordinary specifiers count up from 1, explicit "n$" indices do not
     * advance that count, and '<' repeats the previous position. For "%s %2$d %<x %s" the
     * positions are 1, 2, 2, 2.
     */
    public static List<V6046.FormatSpecifier> parse(String format) {
        Matcher m = FORMAT_SPECIFIER.matcher(format);
        List<V6046.FormatSpecifier> list = new ArrayList<>();

        // prevOrdinaryIndex counts only ordinary specifiers; prevIndex holds the position of the
        // last argument-taking specifier, for use by '<'.
        int prevOrdinaryIndex = 0, prevIndex = 0;
        int start = 0;
        while (m.find()) {
            // Text between matches becomes its own TEXT piece, so the list covers the whole
            // string.
            if (m.start() > start) {
                list.add(new V6046.FormatSpecifier(format.substring(start, m.start())));
            }
            start = m.end();
            V6046.FormatSpecifier specifier = new V6046.FormatSpecifier(m);
            list.add(specifier);
            // %% and %n take no argument and leave both counters untouched; with a time prefix the
            // same letters are handled as ordinary specifiers.
            if (specifier.time.isEmpty() &&
                    (specifier.type.equals("%") || specifier.type.equals("n"))) {
                specifier.kind = FormatSpecifier.Kind.SPECIFIER_WITHOUT_ARGUMENT;
                continue;
            }
            if (specifier.flags.contains("<")) {
                // A '<' before any argument-taking specifier gets position 0.
                specifier.index = prevIndex;
            } else if (specifier.explicitIndex.isEmpty()) {
                specifier.index = prevOrdinaryIndex + 1;
                prevOrdinaryIndex = specifier.index;
            } else {
                specifier.index = Integer.valueOf(specifier.explicitIndex);
            }
            prevIndex = specifier.index;
        }
        // Trailing text after the last match.
        if (format.length() > start) {
            list.add(new V6046.FormatSpecifier(format.substring(start)));
        }
        return list;
    }

    /**
     * Checks the argument type for one specifier and reports a mismatch with the position, the
     * argument and the specifier text. For %c and %C the argument must be an integer type,
     * primitive or boxed, as RulesUtils classifies it; otherwise it must be a subtype of one of
     * types. Arguments of unknown type are skipped, and lookup failures are swallowed.
     */
    private void typeConstraint(FormatSpecifier specifier, CtExpression<?> argument,
                                String... types) {
        try {
            boolean isCharacter = specifier.type.equalsIgnoreCase("c");
            if (argument == null || RulesUtils.getTypeName(argument).isEmpty()) return;
            if (isCharacter && !RulesUtils.isIntegerType(argument)
                    && !RulesUtils.isBoxedIntegerType(argument)) {
                invalidTypeRule.add(argument, specifier.index, argument, specifier.text);
            }
            if (!isCharacter && !RulesUtils.isSubtypeOf(argument, types)) {
                invalidTypeRule.add(argument, specifier.index, argument, specifier.text);
            }
        } catch (SpoonClassNotFoundException | NullPointerException ignored) {}
    }

    private void checkTypes(CtInvocation<?> invocation, CtExpression<?> argument,
                            FormatSpecifier specifier) {
        // Reports the whole specifier as illegal whenever the given condition is false.
        Consumer<Boolean> specifierConstraint = condition -> {
            if (!condition) invalidSpecifier.add(invocation, specifier.text);
        };
        // Formatter has no upper-case form of these conversions.
        if (specifier.type.matches("[DOFN]")) {
            invalidSpecifier.add(invocation, specifier.text);
            return;
        }
        // Conversions are matched case-insensitively, so %X is checked like %x; only %s accepts
        // any argument with any flags.
        switch (specifier.type.toLowerCase()) {
            case "s": break; // Formattable, Object
            case "h": specifierConstraint.accept(!specifier.flags.contains("#")); break;
            case "c": {
                typeConstraint(specifier, argument);
                specifierConstraint.accept(!specifier.flags.contains("#"));
                break;
            }
            case "b": {
                typeConstraint(specifier, argument, "java.lang.Boolean");
                specifierConstraint.accept(!specifier.flags.contains("#"));
                break;
            }
            case "x": case "o": case "d": {
                typeConstraint(specifier, argument, "java.lang.Number");
                // '+' together with ' ', '-' together with '0', and any precision are rejected,
                // e.g. "%.2d" is reported.
                specifierConstraint.accept((!specifier.flags.contains("+") || !specifier.flags.contains(" "))
                        && (!specifier.flags.contains("-") || !specifier.flags.contains("0"))
                        && specifier.precision.isEmpty());
                // %x and %o also reject the ' ', ',', '+' and '(' flags, which only %d may use
                // here.
                if (!specifier.type.equalsIgnoreCase("d")) {
                    specifierConstraint.accept(!specifier.flags.contains(" ") && !specifier.flags.contains(",")
                            && !specifier.flags.contains("+") && !specifier.flags.contains("("));
                }
                break;
            }
            case "e": {
                typeConstraint(specifier, argument, "java.lang.Float", "java.lang.Double");
                specifierConstraint.accept(!specifier.flags.contains(","));
                break;
            }
            case "g": {
                typeConstraint(specifier, argument, "java.lang.Float", "java.lang.Double");
                specifierConstraint.accept(!specifier.flags.contains("#"));
                break;
            }
            case "f": {
                typeConstraint(specifier, argument, "java.lang.Float", "java.lang.Double");
                break;
            }
            case "a": {
                typeConstraint(specifier, argument, "java.lang.Float", "java.lang.Double");
                specifierConstraint.accept(!specifier.flags.contains("(") && !specifier.flags.contains(","));
                break;
            }
            // %% allows only the '-' flag and no precision, so "%-5%" passes and "%05%" is
            // reported.
            case "%": specifierConstraint.accept((specifier.flags.isEmpty() || specifier.flags.equals("-"))
                    && specifier.precision.isEmpty()); break;
            case "n": specifierConstraint.accept(specifier.flags.isEmpty() && specifier.width.isEmpty()
                    && specifier.precision.isEmpty()); break;
            default: invalidSpecifier.add(invocation, specifier.text);
        }
    }

    /**
     * Climbs from the type's direct superclass to the last ancestor that has no further superclass
     * and checks whether that ancestor is java.lang.Throwable; a type without a superclass gives
     * false.
     */
    private boolean superClassIsThrowable(@NotNull CtTypeReference<?> ctTypeReference) {
        CtTypeReference<?> superClass = ctTypeReference.getSuperclass();
        while (superClass != null) {
            if (superClass.getSuperclass() == null) {
                break;
            }
            superClass = superClass.getSuperclass();
        }
        return superClass != null && Objects.equals(superClass.getQualifiedName(), "java.lang.Throwable");
    }
}

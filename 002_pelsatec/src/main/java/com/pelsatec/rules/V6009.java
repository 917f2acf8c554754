/*
 * Turns contract violations reported by the analysis into warnings, and separately flags
 * StringBuilder/StringBuffer constructors whose single argument is a char. visitContractFailure
 * receives the violated constraint together with the arguments involved. It picks a message
 * pattern by constraint, fills it with the function name and an argument index or expression, and
 * then sets the warning level. visitCtConstructorCall works independently: it inspects
 * single-argument constructor calls of the two buffer types and reports either the known char code
 * or the argument expression. Every pattern is built from one shared builder that carries the CWE.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.Constraint;
import com.pelsatec.core.Context;
import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.core.OptionalInt;
import com.pelsatec.core.Result;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtTypeReference;

/**
 * <p>
 *     Reports invocations whose arguments violate the contract of the called function,
 *     and <code>StringBuilder</code>/<code>StringBuffer</code> constructors whose capacity
 *     is given by a char value.
 * </p>
 */
public class V6009 extends PelsaTecRule {

    /**
     * Shared builder carrying CWE 628; each pattern below sets its own message on it and then
     * builds.
     */
    private final PatternBuilder ruleBuilder = new PatternBuilder().setCwe(628);

    /**
     * Chosen for NotEquals when the first reported argument has key 0; %2$s is that argument's
     * expression.
     */
    private final Pattern ruleThisEquals = ruleBuilder
            .setMessage("Function '%1$s' receives an odd argument. An object '%2$s' " +
                    "is used as an argument to its own method.")
            .build();

    private final Pattern ruleEquals = ruleBuilder
            .setMessage("Function '%1$s' receives an odd argument. The '%2$s' " +
                    "argument was passed several times.")
            .build();

    /**
     * Filled with the function name, then the first and second argument expressions, in that
     * order.
     */
    private final Pattern ruleLessOrEquals = ruleBuilder
            .setMessage("Function '%1$s' receives an odd arguments. The '%2$s' " +
                        "argument should not be greater than '%3$s'.")
            .build();

    /**
     * Fallback for Negative when no usable numeric bound of the argument is known; %2$s is the
     * argument index.
     */
    private final Pattern ruleNegative = ruleBuilder
            .setMessage("The '%1$s' function could receive a negative value " +
                    "while non-negative value is expected. Inspect argument: %2$s.")
            .build();

    /**
     * Used for Negative when the argument is a single known value; %2$s receives integer.min().
     */
    private final Pattern rulePreciseNegative = ruleBuilder
            .setMessage("The '%1$s' function receives the '%2$s' value while non-negative value is expected. " +
                    "Inspect argument: %3$s.")
            .build();

    /**
     * Used for Negative when only the lower bound is precise; %2$s receives that minimum.
     */
    private final Pattern ruleIntervalNegative = ruleBuilder
            .setMessage("The '%1$s' function could receive the '%2$s' value " +
                    "while non-negative value is expected. Inspect argument: %3$s.")
            .build();

    private final Pattern ruleNull = ruleBuilder
            .setMessage("The '%1$s' function receives null value " +
                        "while non-null value is expected. Inspect argument: %2$s.")
            .build();

    /**
     * The placeholders are reversed: %2$s is the collection, which is the call target, and %1$s is
     * the function name.
     */
    private final Pattern ruleNotEmptyList = ruleBuilder
            .setMessage("The '%2$s' collection is empty. " +
                        "The call of the '%1$s' function is senseless.")
            .build();

    private final Pattern ruleDateRange = ruleBuilder
            .setMessage("The '%1$s' function receives an odd argument. Inspect argument: %2$s.")
            .build();

    private final Pattern ruleNotEmptyString = ruleBuilder
            .setMessage("The '%1$s' function receives empty string while non-empty string is expected. " +
                        "Inspect argument: %2$s.")
            .build();

    /**
     * %1$s is the numeric char code and %2$s the character itself.
     */
    private final Pattern ruleWrongChar = ruleBuilder
            .setMessage("Buffer capacity is set to '%1$s' using a char value. " +
                        "Most likely, the '%2$s' symbol was supposed to be placed in the buffer.")
            .build();

    private final Pattern ruleWrongCharUnknown = ruleBuilder
            .setMessage("Buffer capacity is set using a char value. " +
                        "Most likely, the '%1$s' was supposed to be placed in the buffer.")
            .build();

    /**
     * Builds at most one warning per violation. It returns without reporting when interprocedural
     * information is non-zero, when no arguments are given, for EmptyOptional, IndexOutOfBounds
     * and GreaterOrEquals, and for NotEmptyList on a call that has no target.
     */
    @Override
    public void visitContractFailure(@NotNull CtAbstractInvocation<?> invocation,
                                     @NotNull Context context,
                                     @NotNull Annotation annotation,
                                     @NotNull Constraint constraint,
                                     @NotNull Stream<Map.Entry<Integer, CtElement>> usedArguments,
                                     @NotNull Result result) {

        // Only violations whose interprocedural information is exactly 0 are reported.
        if (annotation.interproceduralInformation() != 0L) {
            return;
        }

        // The stream is collected once because it cannot be consumed twice and LessOrEquals needs
        // the second entry. Each entry maps an argument index (key) to its expression (value).
        List<Map.Entry<Integer, CtElement>> args = usedArguments.collect(Collectors.toList());
        if (args.isEmpty()) {
            return;
        }

        String funcName = RulesUtils.getFunctionName(invocation);
        WarningAdapter warning = null;
        final Map.Entry<Integer, CtElement> firstArg = args.get(0);
        switch (constraint) {
            case Negative:
                // Decision order for Negative: a precise maximum equal to Integer.MAX_VALUE or
                // Integer.MIN_VALUE drops the report. Otherwise a single value gives the precise
                // message, a precise minimum gives the interval message, and anything else gives
                // the generic one. For example, a value known to be exactly -1 prints -1, and a
                // range whose precise minimum is -5 prints -5.
                IntegerVirtualValue integer = getValue(firstArg.getValue()).toInteger();
                if (integer != null) {
                    if (integer.maxPrecise().isPresent()
                        && integer.maxPrecise().get().toLong().isPresent()
                        && (integer.maxPrecise().get().toLong().get() == Integer.MAX_VALUE
                            || integer.maxPrecise().get().toLong().get() == Integer.MIN_VALUE)) {
                        return;
                    } else if (integer.singletonValue().isPresent()) {
                        warning = rulePreciseNegative.add(invocation,
                                                          funcName,
                                                          integer.min(),
                                                          firstArg.getKey());
                    } else if (integer.minPrecise().isPresent()) {
                        warning = ruleIntervalNegative.add(invocation,
                                                           funcName,
                                                           integer.min(),
                                                           firstArg.getKey());
                    } else {
                        warning = ruleNegative.add(invocation,
                                                   funcName,
                                                   firstArg.getKey());
                    }
                }  else {
                    warning = ruleNegative.add(invocation,
                                               funcName,
                                               firstArg.getKey());
                }
                break;
            case EmptyOptional:
                return;
            case Null:
                warning = ruleNull.add(invocation,
                                       funcName,
                                       firstArg.getKey());
                break;
            case NotEmptyList:
                // The target is the collection named in the message; calls without a target, such
                // as constructor calls, produce no warning.
                if (invocation instanceof CtTargetedExpression) {
                    warning = ruleNotEmptyList.add(invocation,
                                                   funcName,
                                                   ((CtTargetedExpression<?, ?>) invocation).getTarget());
                } else {
                    return;
                }
                break;
            case LessOrEquals:
                // Requires at least two entries in args, since the second entry's expression fills
                // %3$s.
                warning = ruleLessOrEquals.add(invocation,
                                               funcName,
                                               firstArg.getValue(),
                        args.get(1).getValue());
                break;
            case DateBounds:
                warning = ruleDateRange.add(invocation,
                                            funcName,
                                            firstArg.getKey());
                break;
            case NotEquals:
                // Key 0 selects the own-method message; any other key means the same argument was
                // passed more than once.
                if (firstArg.getKey() == 0) {
                    warning = ruleThisEquals.add(invocation,
                                                 funcName,
                                                 firstArg.getValue());
                } else {
                    warning = ruleEquals.add(invocation,
                                             funcName,
                                             firstArg.getValue());
                }
                break;
            case NotEmptyString:
                warning = ruleNotEmptyString.add(invocation,
                                                 funcName,
                                                 firstArg.getKey());
                break;

            case IndexOutOfBounds:
            case GreaterOrEquals:
                return;
            default:
                break;
        }
        assert warning != null;
        // Warnings inside test sources are lowered to LEVEL_3; elsewhere the level is derived from
        // the analysis result.
        warning.setLevel(isInsideTestSources(invocation)
                         ? WarningLevel.LEVEL_3
                         : RulesUtils.getLevel(result));
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> invocation) {
        // super runs first so that nested elements, such as the arguments, are still visited.
        super.visitCtConstructorCall(invocation);
        // Only calls with a resolvable declaring type and exactly one argument are checked, and
        // that argument must be of type char or Character.
        if (invocation.getExecutable().getDeclaringType() != null &&invocation.getArguments().size() == 1) {
            String qualifiedName = invocation.getExecutable().getDeclaringType().getQualifiedName();
            if (qualifiedName.equals("java.lang.StringBuilder") || qualifiedName.equals("java.lang.StringBuffer")) {
                CtTypeReference<?> arg = invocation.getArguments().get(0).getType();
                if (arg != null
                    && (arg.equals(invocation.getFactory().Type().CHARACTER)
                        || arg.equals(invocation.getFactory().Type().CHARACTER_PRIMITIVE))) {
                    // When the char value is known, its code is reported together with the
                    // character; for 'a' this gives 97 and a. Otherwise the argument expression
                    // itself is reported.
                    OptionalInt charCode = getValue(invocation.getArguments().get(0)).getVirtualValue().toInt();
                    if (charCode.isPresent()) {
                        ruleWrongChar.add(invocation, charCode.get(), (char)charCode.get().intValue());
                    } else {
                        ruleWrongCharUnknown.add(invocation, invocation.getArguments().get(0));
                    }
                }
            }
        }
    }
}

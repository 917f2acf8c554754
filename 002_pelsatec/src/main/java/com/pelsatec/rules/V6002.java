/*
 * Reports a switch over an enum that has no default and leaves out a few constants. visitCtSwitch
 * applies a series of filters in order: the enum must have at least three values, there must be no
 * default, and one to four constants must be missing. Cases must outnumber missing constants, and
 * name-based exceptions skip sentinel-like constants such as NONE or MAX. The statement right
 * after the switch is checked for a return, and == or != tests near the switch that already name a
 * missing constant also suppress the report. The warning lists the missing names and is suppressed
 * by the "incomplete-switch" token.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.stream.Collectors;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtEnumValue;
import spoon.reflect.declaration.CtNamedElement;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6002 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The switch statement does not cover all values of the '%s' enum.")
            .setExtendedMessage("The switch statement does not cover all values of the '%s' enum: %s.")
            .setSastId("CERT-MSC57-J")
            .build();

    @Override
    protected boolean shouldProduceWarnings() {
        // Adds the "incomplete-switch" suppression token to the base conditions.
        return super.shouldProduceWarnings() && !isSuppressed("incomplete-switch");
    }

    /**
     * Only labels that are field reads, such as enum constants, yield a name. Any other label
     * yields "", which matches no constant.
     */
    private String getCaseVarSimpleName(CtCase<?> lbl) {
        CtExpression<?> expr = lbl.getCaseExpression();
        if (expr instanceof CtFieldRead<?>) {
            CtFieldRead<?> fieldRead = (CtFieldRead<?>) expr;
            CtFieldReference<?> caseVar = fieldRead.getVariable();
            if (caseVar != null) {
                return caseVar.getSimpleName();
            }
        }
        return "";
    }

    /**
     * Constants are matched by simple name, and the enum's declaration order is kept; the
     * first/last checks in visitCtSwitch depend on that order.
     */
    private <S> List<CtEnumValue<?>> getEnumValuesAbsentInSwitch(CtSwitch<S> switchStatement, List<CtEnumValue<?>> enumValues) {
        List<CtCase<? super S>> cases = switchStatement.getCases();
        return enumValues.stream().filter(enumVal -> cases.stream().map(this::getCaseVarSimpleName).noneMatch(enumVal.getSimpleName()::equals)).collect(Collectors.toList());
    }

    /**
     * Case-insensitive substring test, except "na", which must match the whole name; NONE and
     * UNKNOWN_KIND both return true.
     */
    private boolean isNoneException(String enumValueName) {
        String lowerName = enumValueName.toLowerCase();
        return lowerName.contains("none") ||
                lowerName.contains("unknown") ||
                lowerName.contains("notavailable") ||
                lowerName.contains("any") ||
                lowerName.contains("invalid") ||
                lowerName.contains("never") ||
                lowerName.contains("undetermined") ||
                lowerName.contains("default") ||
                lowerName.contains("empty") ||
                lowerName.contains("notset") ||
                lowerName.contains("noset") ||
                lowerName.equals("na");
    }

    /**
     * Case-insensitive substring test; MAX_VALUE and COUNT both return true.
     */
    private boolean isEndException(String enumValueName) {
        String lowerName = enumValueName.toLowerCase();
        return lowerName.contains("end") ||
                lowerName.contains("num") ||
                lowerName.contains("count") ||
                lowerName.contains("silent") ||
                lowerName.contains("all") ||
                lowerName.contains("max");
    }

    /**
     * Searches the switch's parent, or its grandparent when that is a loop, for == or !=
     * comparisons that read a field whose declaring type equals the selector's type and whose name
     * is a missing constant. For example, if (c == Color.BLUE) in the same block suppresses a
     * report of a missing BLUE.
     */
    private boolean isOutSwitchCheckException(CtSwitch<?> switchStatement,
                                              CtExpression<?> selector,
                                              List<CtEnumValue<?>> absentInSwitch) {
        CtElement parent = switchStatement.getParent();
        if (parent.getParent() instanceof CtLoop) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return false;
        }
        List<CtBinaryOperator<?>> binaryOperators = parent.getElements(new TypeFilter<CtBinaryOperator<?>>(CtBinaryOperator.class)).stream()
                .filter(arg -> (arg.getKind() == BinaryOperatorKind.EQ) || (arg.getKind() == BinaryOperatorKind.NE))
                .collect(Collectors.toList());
        for (CtBinaryOperator<?> operator : binaryOperators) {
            List<CtFieldRead<?>> elements = operator.getElements(new TypeFilter<>(CtFieldRead.class));
            for (CtFieldRead<?> element : elements) {
                CtFieldReference<?> variable = element.getVariable();
                if (variable != null &&
                        variable.getDeclaringType() != null &&
                        RulesUtils.equals(variable.getDeclaringType(), selector.getType()) &&
                        absentInSwitch.stream().anyMatch(arg -> arg.getSimpleName().equals(variable.getSimpleName()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public <S> void visitCtSwitch(CtSwitch<S> switchStatement) {
        CtExpression<?> selector = switchStatement.getSelector();
        CtType<?> selectorType = getDeclaration(selector.getType());
        if (!(selectorType instanceof CtEnum<?>)) {
            return;
        }
        CtEnum<?> selectorEnum = (CtEnum<?>) selectorType;
        List<CtEnumValue<?>> enumValues = selectorEnum.getEnumValues();
        if (enumValues.size() < 3) {
            // Enums with fewer than three values are not checked.
            return;
        }
        List<CtCase<? super S>> cases = switchStatement.getCases();
        // Any default case means all remaining constants are handled.
        if (cases.stream().anyMatch(RulesUtils::isDefault)) {
            return;
        }

        List<CtEnumValue<?>> absentInSwitch = getEnumValuesAbsentInSwitch(switchStatement, enumValues);
        if (absentInSwitch.isEmpty()) {
            return;
        }
        // More than four missing constants are not reported.
        if (absentInSwitch.size() > 4) {
            return;
        }
        // Cases must outnumber missing constants: for a 5-value enum with 2 cases, 3 are missing
        // and the switch is skipped.
        if (cases.size() <= absentInSwitch.size()) {
            return;
        }

        // Safe to index size - 2 because the enum has at least three values at this point.
        String firstEnumValueName = enumValues.get(0).getSimpleName();
        String lastEnumValueName = enumValues.get(enumValues.size() - 1).getSimpleName();
        String preLastEnumValueName = enumValues.get(enumValues.size() - 2).getSimpleName();

        if (absentInSwitch.size() == 1) {
            String absentValueName = absentInSwitch.get(0).getSimpleName();
            if (isNoneException(absentValueName)) {
                return;
            }
            // A missing last constant with an end-like name is skipped; for {A, B, C, COUNT}, a
            // missing COUNT is not reported.
            if (absentValueName.equals(lastEnumValueName) && isEndException(absentValueName)) {
                return;
            }
            // Only the statement immediately after the switch in the same block is inspected; if
            // it is a return, no warning is given.
            CtElement parent = switchStatement.getParent();
            if (parent instanceof CtBlock<?>) {
                CtBlock<?> parentBlock = (CtBlock<?>) parent;
                boolean afterSwitch = false;
                for (CtStatement statement : parentBlock.getStatements()) {
                    if (statement == switchStatement) {
                        afterSwitch = true;
                    } else if(afterSwitch) {
                        if (statement instanceof CtReturn) {
                            return;
                        } else {
                            break;
                        }
                    }
                }
            }
        } else if (absentInSwitch.size() == 2) {
            String firstAbsent = absentInSwitch.get(0).getSimpleName();
            String secondAbsent = absentInSwitch.get(1).getSimpleName();

            // For {NONE, A, B, MAX}, leaving out NONE and MAX is not reported.
            if (firstAbsent.equals(firstEnumValueName) &&
                    isNoneException(firstAbsent) &&
                    secondAbsent.equals(lastEnumValueName) &&
                    isEndException(secondAbsent)) return;

            // The mirrored layout, with an end-like pre-last constant and a none-like last one, is
            // also skipped.
            if (firstAbsent.equals(preLastEnumValueName) &&
                    isEndException(firstAbsent) &&
                    secondAbsent.equals(lastEnumValueName) &&
                    isNoneException(secondAbsent)) return;
        }

        if (isOutSwitchCheckException(switchStatement, selector, absentInSwitch)) {
            return;
        }

        String absentInSwitchStr = absentInSwitch.stream().map(CtNamedElement::getSimpleName).collect(Collectors.joining(", "));
        // A 5-value enum with one missing constant gets LEVEL_2; a 3-value enum with one missing,
        // or any switch with two or more missing, gets LEVEL_3.
        rule.add(switchStatement, selectorEnum.getSimpleName(), absentInSwitchStr)
                .setLevel(absentInSwitch.size() == 1 && enumValues.size() > 3 ? WarningLevel.LEVEL_2 : WarningLevel.LEVEL_3);
    }

}

/*
 * Reports == and != comparisons on arrays, or on types classified SuspiciousEqualsOperator, and
 * equals calls made on arrays. For binary operators it first drops exempt operands. It then
 * chooses a level from literal operands and the comparison's position, and suppresses non-literal
 * cases whose operand pair is also compared with equals or compareTo in the same method. Finally
 * it picks the message by the left operand's type. That per-method list of compared pairs is built
 * on first use and kept in a MethodInformation cache.
 */
package com.pelsatec.rules;

import com.pelsatec.core.TypeClassification;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtTypeInformation;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.visitor.CtScanner;

/**
 * <p>
 *     Reports suspicious comparisons of objects by reference with the '=='
 *     and '!=' operators, and <code>equals</code> calls on arrays.
 * </p>
 */
public class V6013 extends PelsaTecRule {

    private static final String PATTERN = " are compared by reference. Possibly an equality comparison was intended.";

    /**
     * Shared builder carrying CWE 595 and a SAST id; each pattern below sets its messages on it
     * and then builds.
     */
    private final PatternBuilder ruleBuilder = new PatternBuilder().setCwe(595)
            .setSastId("CERT-EXP03-J");
    private final Pattern commonRule = ruleBuilder
            .setMessage("Objects " + PATTERN)
            .setExtendedMessage("Objects '%s' and '%s'" + PATTERN)
            .build();

    private final Pattern stringsRule = ruleBuilder
            .setMessage("Strings " + PATTERN)
            .setExtendedMessage("Strings '%s' and '%s'" + PATTERN)
            .build();

    private final Pattern arraysRule = ruleBuilder
            .setMessage("Arrays " + PATTERN)
            .setExtendedMessage("Arrays '%s' and '%s'" + PATTERN)
            .build();

    private final Pattern numbersRule = ruleBuilder
            .setMessage("Numbers " + PATTERN)
            .setExtendedMessage("Numbers '%s' and '%s'" + PATTERN)
            .build();


    /**
     * Unordered pair of compared elements: (a, b) equals (b, a), with element equality delegated
     * to CtElement.equals.
     */
    private static class ComparedPair {
        final CtElement first;
        final CtElement second;

        ComparedPair(CtElement first, CtElement second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ComparedPair)) {
                return false;
            }
            ComparedPair other = (ComparedPair) obj;
            return (first.equals(other.first) && second.equals(other.second)
                    ||
                    (first.equals(other.second) && second.equals(other.first)));
        }

        @Override
        public int hashCode() {
            // XOR is symmetric, so the hash code stays consistent with the order-insensitive
            // equals.
            return first.hashCode() ^ second.hashCode();
        }
    }

    /**
     * Scans a whole method for equals and compareTo calls. A call with a target and one argument
     * yields (target, argument); any other call with two arguments yields (argument 0, argument
     * 1), which covers static forms such as Objects.equals(a, b).
     */
    private List<ComparedPair> getComparedStrings(@NotNull CtExecutable<?> method) {
        List<ComparedPair> res = new ArrayList<>();
        method.accept(new CtScanner() {
            @Override
            public <T> void visitCtInvocation(CtInvocation<T> invocation) {
                // super runs first so that invocations nested in arguments are also collected.
                super.visitCtInvocation(invocation);
                if (invocation.getTarget() != null && invocation.getArguments().size() == 1) {
                    String name = invocation.getExecutable().getSimpleName();
                    if (name.equals("equals") || name.equals("compareTo")) {
                        res.add(new ComparedPair(invocation.getTarget(), invocation.getArguments().get(0)));
                    }
                } else if (invocation.getArguments().size() == 2) {
                    String name = invocation.getExecutable().getSimpleName();
                    if (name.equals("equals") || name.equals("compareTo")) {
                        res.add(new ComparedPair(invocation.getArguments().get(0),
                                                 invocation.getArguments().get(1)));
                    }
                }
            }
        });
        return res;
    }

    /**
     * Filled per method by computeIfAbsent on first need and then reused for later comparisons in
     * that method.
     */
    private final MethodInformation<List<ComparedPair>> checked = new MethodInformation<>();

    /**
     * Reports equals only when the receiver is an array, or when Objects.equals is called with an
     * array as its first argument; only that first argument's type is examined.
     */
    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        if (!invocation.getExecutable()
                       .getSimpleName()
                       .equals("equals")) {
            return;
        }
        if (invocation.getArguments().size() == 1 &&
            invocation.getTarget() != null &&
            invocation.getTarget().getType() instanceof CtArrayTypeReference) {
            arraysRule.add(invocation, invocation.getTarget(), invocation.getArguments().get(0));
        } else if (invocation.getExecutable().getDeclaringType() != null &&
                   invocation.getExecutable()
                             .getDeclaringType()
                             .getQualifiedName()
                             .equals("java.util.Objects")) {

            if (invocation.getArguments().size() == 2) {
                if (invocation.getArguments().get(0).getType() instanceof CtArrayTypeReference) {
                    arraysRule.add(invocation,
                                   invocation.getArguments().get(0),
                                   invocation.getArguments().get(1));
                }
            }
        }
    }

    /**
     * Returns true for operands whose reference comparison is not reported: primitives, the null
     * literal, this, anything cast to a primitive, expressions of static type Object, static final
     * fields, and no-argument calls whose names start with "empty", such as
     * Collections.emptyList().
     */
    private boolean isExceptionObject(CtExpression<?> expression) {
        if (RulesUtils.isPrimitive(expression) ||
            RulesUtils.isNullLiteral(expression)) {
            return true;
        }
        if (expression instanceof CtThisAccess) {
            return true;
        }
        if (expression.getTypeCasts().stream().anyMatch(CtTypeInformation::isPrimitive)) {
            return true;
        }
        if (RulesUtils.getTypeName(expression).equals("java.lang.Object")) {
            return true;
        }
        if (expression instanceof CtFieldAccess) {
            CtVariable<?> var = getDeclaration(((CtFieldAccess<?>) expression).getVariable());
            if (var != null &&
                var.isStatic() &&
                var.isFinal()) {
                return true;
            }
        }
        return (expression instanceof CtInvocation) &&
                ((CtInvocation<?>) expression).getArguments().isEmpty() &&
                ((CtInvocation<?>) expression).getExecutable().getSimpleName().startsWith("empty");
    }

    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> expression) {
        BinaryOperatorKind op = expression.getKind();
        if (op != BinaryOperatorKind.EQ &&
            op != BinaryOperatorKind.NE) {
            return;
        }
        CtExpression<?> lhs = expression.getLeftHandOperand();
        CtExpression<?> rhs = expression.getRightHandOperand();

        if (isExceptionObject(lhs) || isExceptionObject(rhs)) {
            return;
        }
        // Continues only if the left operand is an array or its type is classified
        // SuspiciousEqualsOperator; the right operand's type is not considered here.
        if (!(lhs.getType() instanceof CtArrayTypeReference) &&
            !getTypeAnnotation(lhs).is(TypeClassification.SuspiciousEqualsOperator)) {
            return;
        }


        // A literal on either side gives LEVEL_1. Otherwise the level is LEVEL_3 when the
        // comparison lies in the first statement of the current method's body and at least one
        // operand is a parameter, and LEVEL_2 in every other case. For example, a method starting
        // with if (a == b) return true; where a is a parameter gets LEVEL_3.
        WarningLevel level = WarningLevel.LEVEL_2;
        if (lhs instanceof CtLiteral || rhs instanceof CtLiteral) {
            level = WarningLevel.LEVEL_1;
        } else if (!(getCurrentMethod() == null 
                     || getCurrentMethod().getBody() == null
                     || getCurrentMethod().getBody().getStatements().isEmpty()
                     || getCurrentMethod().getBody().getStatement(0) != lhs.getParent(CtStatement.class)
                     || (!RulesUtils.isParameter(lhs) && !RulesUtils.isParameter(rhs)))) {
            level = WarningLevel.LEVEL_3;
        }

        // Non-literal comparisons are skipped when the same pair, in either order, is also
        // compared with equals or compareTo in the method, as in a == b || a.equals(b).
        if (level != WarningLevel.LEVEL_1 &&
            checked.computeIfAbsent(this::getComparedStrings)
                   .contains(new ComparedPair(lhs, rhs))) {
            return;
        }

        Pattern rule = commonRule;
        // The test-source downgrade is applied after the suppression check, so it only affects
        // warnings that will be reported.
        level = isInsideTestSources(expression) ? WarningLevel.LEVEL_3 : level;
        // The message is chosen from the left operand's type: an array first, then a String
        // subtype, then a Number subtype, and otherwise the generic objects message.
        if (lhs.getType() instanceof CtArrayTypeReference) {
            rule = arraysRule;
        } else if (getTypes().isSubtypeOf(lhs, "java.lang.String")) {
            rule = stringsRule;
        } else if (getTypes().isSubtypeOf(lhs, "java.lang.Number")) {
            rule = numbersRule;
        }
        rule.add(expression, lhs, rhs).setLevel(level);
    }
}

/*
 * Compares two Spoon AST subtrees for structural equality, building on Spoon's EqualsVisitor with
 * options taken from an Equality set. Each static equals call builds a fresh visitor, runs biScan
 * inside a Benchmark step and returns the negation of the inherited isNotEqual flag. The option
 * set is fixed at construction and handed to the nested visitors that compare binary operands, so
 * the same options hold inside operators. Binary operators may also match with swapped operands
 * and a mirrored operator unless DONT_TRY_COMMUTATIVE_OPERATORS is set.
 */
package com.pelsatec.visitors;

import com.pelsatec.rules.Equality;
import com.pelsatec.runner.Benchmark;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.path.CtRole;
import spoon.support.visitor.equals.EqualsVisitor;

/**
 * This visitor class is responsible for equality checks between CtElements that compose the AST.
 */
public class PelsaTecEqualsVisitor extends EqualsVisitor {
    /**
     * Matching options, read by biScan and the visit overrides and passed unchanged to nested
     * operand comparisons.
     */
    private final Set<Equality> config;

    public PelsaTecEqualsVisitor() {
        this.config = Collections.emptySet();
    }

    /**
     * Taking a required first value means the set always has at least one option, as EnumSet.of
     * needs.
     */
    public PelsaTecEqualsVisitor(Equality first, Equality... equalities) {
        this.config = EnumSet.of(first, equalities);
    }

    /**
     * Stores the caller's set as is, so nested comparisons see exactly the options of the visitor
     * that spawned them.
     */
    private PelsaTecEqualsVisitor(Set<Equality> config) {
        this.config = config;
    }

    /**
     * Used only for operand comparisons inside visitCtBinaryOperator, so a nested result never
     * touches the outer visitor's flag.
     */
    private static boolean equals(CtElement element, CtElement element2, Set<Equality> config) {
        PelsaTecEqualsVisitor equalsVisitor = new PelsaTecEqualsVisitor(config);
        Benchmark.instance().step("Static analysis: equality matching", () -> {
            equalsVisitor.biScan(element, element2);
        });
        return !equalsVisitor.isNotEqual;
    }

    /**
     * With no options, casts are compared, swapped operands are tried, and any increment or
     * decrement makes the elements unequal.
     */
    public static boolean equals(CtElement element, CtElement element2) {
        PelsaTecEqualsVisitor equalsVisitor = new PelsaTecEqualsVisitor();
        Benchmark.instance().step("Static analysis: equality matching", () -> {
            equalsVisitor.biScan(element, element2);
        });
        return !equalsVisitor.isNotEqual;
    }

    public static boolean equals(CtElement element, CtElement element2, Equality first, Equality... equalities) {
        PelsaTecEqualsVisitor equalsVisitor = new PelsaTecEqualsVisitor(first, equalities);
        Benchmark.instance().step("Static analysis: equality matching", () -> {
            equalsVisitor.biScan(element, element2);
        });
        return !equalsVisitor.isNotEqual;
    }

    /**
     * Gives the operator an equivalent expression uses once its operands are swapped. Symmetric
     * kinds map to themselves and comparisons mirror, e.g. a <= b matches b >= a. Null means there
     * is no swapped form.
     */
    @Nullable
    private static BinaryOperatorKind inverse(CtBinaryOperator<?> o) {
        switch (o.getKind()) {
            case AND:
            case OR:
            case EQ:
            case NE:
            case MUL:
            case BITOR:
            case BITAND:
            case BITXOR: {
                return o.getKind();
            }
            case LT: {
                return BinaryOperatorKind.GT;
            }
            case LE: {
                return BinaryOperatorKind.GE;
            }
            case GE: {
                return BinaryOperatorKind.LE;
            }
            case GT: {
                return BinaryOperatorKind.LT;
            }
            case PLUS: {
                // For String operands, "a" + "b" differs from "b" + "a", so only a primitive-typed
                // PLUS counts as symmetric.
                return o.getType() != null && o.getType().isPrimitive() ? BinaryOperatorKind.PLUS : null;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    protected void biScan(CtRole role, Collection<? extends CtElement> elements, Collection<? extends CtElement> elements2) {
        // Cast lists are skipped only when passed with the CAST role, so (long) x and x can match
        // when IGNORE_CASTS is set.
        if (role == CtRole.CAST && this.config.contains(Equality.IGNORE_CASTS)) {
            return;
        }
        super.biScan(role, elements, elements2);
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> e) {
        // The counterpart element sits on the inherited stack. Annotations, type and casts go
        // through this visitor, so IGNORE_CASTS applies to them.
        CtBinaryOperator<?> o = (CtBinaryOperator<?>) Objects.requireNonNull(stack.peek());
        biScan(CtRole.ANNOTATION, e.getAnnotations(), o.getAnnotations());
        biScan(e.getType(), o.getType());
        biScan(CtRole.CAST, e.getTypeCasts(), o.getTypeCasts());

        // Once these parts differ, the operator kind and operands are not examined.
        if (isNotEqual) {
            return;
        }

        // Operands are compared by fresh visitors with the same options. For example, a + b
        // against a + b is equal here, and the swapped retry below is skipped.
        isNotEqual = e.getKind() != o.getKind()
            || !equals(e.getLeftHandOperand(), o.getLeftHandOperand(), this.config)
            || !equals(e.getRightHandOperand(), o.getRightHandOperand(), this.config);

        // Example: x < y against y > x fails the direct check (LT vs GT). inverse(LT) is GT, then
        // y is matched to y and x to x, so the elements count as equal.
        if (isNotEqual && !this.config.contains(Equality.DONT_TRY_COMMUTATIVE_OPERATORS)) {
            isNotEqual = inverse(e) != o.getKind()
                || !equals(e.getRightHandOperand(), o.getLeftHandOperand(), this.config)
                || !equals(e.getLeftHandOperand(), o.getRightHandOperand(), this.config);
        }
    }

    @Override
    public <T> void visitCtUnaryOperator(CtUnaryOperator<T> e) {
        // Without INC_OR_DEC, any ++ or -- form is unequal, even to an identical expression such
        // as i++ against i++.
        if (!this.config.contains(Equality.INC_OR_DEC) && (
            e.getKind() == UnaryOperatorKind.PREDEC ||
                e.getKind() == UnaryOperatorKind.POSTINC ||
                e.getKind() == UnaryOperatorKind.POSTDEC ||
                e.getKind() == UnaryOperatorKind.PREINC
        )
        ) {
            isNotEqual = true;
            return;
        }
        super.visitCtUnaryOperator(e);
    }

    @Override
    public <T> void visitCtVariableRead(CtVariableRead<T> e) {
        // Compares annotations, casts and the referenced variable while e is entered, so its
        // children are matched against o's. The expression's own type is not among the roles
        // compared.
        CtVariableAccess<?> o = (CtVariableAccess<?>) Objects.requireNonNull(stack.peek());
        enter(e);
        biScan(CtRole.ANNOTATION, e.getAnnotations(), o.getAnnotations());
        biScan(CtRole.CAST, e.getTypeCasts(), o.getTypeCasts());
        biScan(CtRole.VARIABLE, e.getVariable(), o.getVariable());
        exit(e);
    }

    @Override
    public <T> void visitCtVariableWrite(CtVariableWrite<T> e) {
        CtVariableAccess<?> o = (CtVariableAccess<?>) Objects.requireNonNull(stack.peek());
        enter(e);
        biScan(CtRole.ANNOTATION, e.getAnnotations(), o.getAnnotations());
        biScan(CtRole.CAST, e.getTypeCasts(), o.getTypeCasts());
        biScan(CtRole.VARIABLE, e.getVariable(), o.getVariable());
        exit(e);
    }

    @Override
    public <T> void visitCtFieldRead(CtFieldRead<T> e) {
        // The target is compared as well, so this.x and other.x differ when their targets differ.
        CtFieldAccess<?> o = (CtFieldAccess<?>) Objects.requireNonNull(stack.peek());
        enter(e);
        biScan(CtRole.ANNOTATION, e.getAnnotations(), o.getAnnotations());
        biScan(CtRole.CAST, e.getTypeCasts(), o.getTypeCasts());
        biScan(CtRole.TARGET, e.getTarget(), o.getTarget());
        biScan(CtRole.VARIABLE, e.getVariable(), o.getVariable());
        exit(e);
    }

    @Override
    public <T> void visitCtFieldWrite(CtFieldWrite<T> e) {
        CtFieldAccess<?> o = (CtFieldAccess<?>) Objects.requireNonNull(stack.peek());
        enter(e);
        biScan(CtRole.ANNOTATION, e.getAnnotations(), o.getAnnotations());
        biScan(CtRole.CAST, e.getTypeCasts(), o.getTypeCasts());
        biScan(CtRole.TARGET, e.getTarget(), o.getTarget());
        biScan(CtRole.VARIABLE, e.getVariable(), o.getVariable());
        exit(e);
    }

    @Override
    public <T> void visitCtArrayRead(CtArrayRead<T> e) {
        // Compares the array target and the index expression. The index is scanned without a role,
        // so the cast check in biScan does not see it.
        CtArrayAccess<?, ?> o = (CtArrayAccess<?, ?>) Objects.requireNonNull(stack.peek());
        enter(e);
        biScan(CtRole.ANNOTATION, e.getAnnotations(), o.getAnnotations());
        biScan(CtRole.CAST, e.getTypeCasts(), o.getTypeCasts());
        biScan(CtRole.TARGET, e.getTarget(), o.getTarget());
        biScan(e.getIndexExpression(), o.getIndexExpression());
        exit(e);
    }

    @Override
    public <T> void visitCtArrayWrite(CtArrayWrite<T> e) {
        CtArrayAccess<?, ?> o = (CtArrayAccess<?, ?>) Objects.requireNonNull(stack.peek());
        enter(e);
        biScan(CtRole.ANNOTATION, e.getAnnotations(), o.getAnnotations());
        biScan(CtRole.CAST, e.getTypeCasts(), o.getTypeCasts());
        biScan(CtRole.TARGET, e.getTarget(), o.getTarget());
        biScan(e.getIndexExpression(), o.getIndexExpression());
        exit(e);
    }

}

/*
 * Inspects each synchronized block's lock expression and reports four kinds of lock objects. These
 * are string literals, `this` of a non-private class, boxed Boolean variables, and boxed integer
 * or String variables whose initializer is a literal, a primitive, or the type's own `valueOf`
 * call. Variable cases attach the variable's declaration as an extra source position, and `this`
 * attaches the class. Severity is LEVEL_2, except for `this` and for variables with no
 * initializer, which get LEVEL_3.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6070 extends PelsaTecRule {
    /**
     * Both patterns below are built from this one builder after CWE 662 and the SAST id are set on
     * it.
     */
    private final PatternBuilder ruleBuilder = new PatternBuilder().
            setCwe(662).setSastId("CERT-LCK01-J");

    private final Pattern thisRule = ruleBuilder.setMessage("Unsafe synchronization on 'this' instance " +
            "in class '%s'.").build();

    private final Pattern rule = ruleBuilder.setSecId("SEC-SYNCHRONIZATION").
            setMessage("Unsafe synchronization on an object of the '%s' type.").build();

    @Override
    public void visitCtSynchronized(CtSynchronized synchro) {
        final CtExpression<?> expr = synchro.getExpression();
        final CtTypeReference<?> targetType = RulesUtils.getType(expr);
        // Expressions with no resolvable type are ignored. A String literal lock is reported
        // immediately without looking at any declaration.
        if (targetType == null) {
            return;
        } else if (expr instanceof CtLiteral &&
                RulesUtils.getTypeName(expr).equals("java.lang.String")) {
            rule.add(expr, expr.getType().getSimpleName()).setLevel(WarningLevel.LEVEL_2);
            return;
        }

        if (expr instanceof CtThisAccess) {
            final CtClass<?> currentClass = expr.getParent(new TypeFilter<>(CtClass.class));
            if (currentClass == null) {
                return;
            }

            // The `this` type must match the nearest enclosing class. Private classes are excused.
            if (expr.getType().getQualifiedName().equals(currentClass.getQualifiedName()) &&
                    !currentClass.isPrivate()) {
                // 'this' of a non-private class is used as the lock
                thisRule.add(expr, expr.getType().getSimpleName()).
                        addSourcePosition(currentClass, getModule()).
                        setLevel(WarningLevel.LEVEL_3);
            }
        } else if (expr instanceof CtVariableAccess &&
                (RulesUtils.isBoxedIntegerType(expr) || RulesUtils.isBoxedBoolean(expr) ||
                        RulesUtils.getTypeName(expr).equals("java.lang.String"))) {
            // Without a declaration, the initializer cannot be inspected, so nothing is reported.
            final CtVariable<?> varDecl = ((CtVariableAccess<?>) synchro.getExpression()).getVariable().getDeclaration();
            if (varDecl == null) {
                return;
            }

            // A boxed Boolean is reported at LEVEL_2 whatever its initializer.
            if (RulesUtils.isBoxedBoolean(expr)) {
                rule.add(expr, expr.getType().getSimpleName()).
                        addSourcePosition(varDecl, getModule()).
                        setLevel(WarningLevel.LEVEL_2);
                return;
            }

            WarningLevel level = null;
            // With no initializer, the result is LEVEL_3. A literal or primitive-typed initializer
            // gives LEVEL_2. An invocation gives LEVEL_2 only when its qualified name is the
            // lock's type name plus ".valueOf", such as `java.lang.Integer.valueOf` for an Integer
            // field. Any other invocation returns without a warning.
            final CtExpression<?> defaultExpression = varDecl.getDefaultExpression();
            if (defaultExpression == null) {
                level = WarningLevel.LEVEL_3;
            } else if (defaultExpression instanceof CtLiteral ||
                    RulesUtils.isPrimitive(defaultExpression)) {
                // to obtain String literal and integer literal
                level = WarningLevel.LEVEL_2;
            } else if (defaultExpression instanceof CtAbstractInvocation) {
                if (!RulesUtils.getQualifiedName((CtAbstractInvocation<?>) defaultExpression).
                        equals(RulesUtils.getTypeName(expr) + ".valueOf")) {
                    return;
                }
                level = WarningLevel.LEVEL_2;
            }

            // Initializer kinds not covered above leave the level null and produce no warning.
            if (level == null) {
                return;
            }

            // an object of the specific type is used for synchronization
            rule.add(expr, expr.getType().getSimpleName()).
                    addSourcePosition(varDecl, getModule()).
                    setLevel(level);
        }
    }
}

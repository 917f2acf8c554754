/*
 * Flags reflective annotation lookups whose annotation type lacks a RUNTIME retention policy. The
 * visitor handles only calls classified as ReflectAccessToAnnotation that take exactly one
 * argument, and that argument must be a variable access. It takes the annotation type name
 * directly from a `Foo.class` argument, or, failing that, traces a variable back through its
 * single initializer or assignment to a `.class` literal or a `forName` string. It then resolves
 * the type, first through the running class loader and then through the Spoon model, and reads its
 * `@Retention`. Direct literals report at LEVEL_1, traced variables at LEVEL_2, and anything in
 * test sources at LEVEL_3.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.FunctionClassification;
import com.pelsatec.core.OptionalStringView;
import com.pelsatec.warnings.WarningLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6081 extends PelsaTecRule {
    /**
     * The single placeholder receives the resolved annotation name; this message is used when the
     * argument is itself a `.class` literal.
     */
    Pattern ruleForAnnotationClass = new PatternBuilder()
            .setMessage("The '%s' annotation does not have 'RUNTIME' retention policy, it will not be accessible through Reflection API.")
            .build();

    /**
     * The first placeholder receives the argument expression and the second the resolved
     * annotation name.
     */
    Pattern ruleForVariable = new PatternBuilder()
            .setMessage("The '%s' variable contains the '%s' annotation without 'RUNTIME' retention policy, it will not be accessible through Reflection API.")
            .build();

    /**
     * A class literal such as `Foo.class` appears here as a field read of a field named "class",
     * and its target is the type access.
     */
    private boolean isFieldNameClass(CtFieldRead<?> ctFieldRead) {
        return ctFieldRead.getVariable().getSimpleName().equals("class");
    }

    /**
     * Collects the assignments in the scope whose left side matches the accessed variable. It
     * drops null assignments and those whose target resolves to a different declaration, such as a
     * same-named variable elsewhere in the scope.
     */
    private List<CtAssignment<?, ?>> getAssignmentsFromScope(CtElement scope, CtVariableAccess<?> ctVariableAccess) {
        List<CtAssignment<?, ?>> collect = (List) scope.getElements(new TypeFilter<>(CtAssignment.class)).stream()
            .filter(arg -> RulesUtils.equals(arg.getAssigned(), ctVariableAccess))
            .collect(Collectors.toList());

        CtVariable<?> declarationVarAccess = ctVariableAccess.getVariable().getDeclaration();
        // Ignoring null assignments lets `c = null; c = Foo.class;` count as one assignment, so
        // the caller's "exactly one assignment" test still passes.
        collect.removeIf(arg -> {
            if (RulesUtils.isNullLiteral(arg.getAssignment())) {
                return true;
            }
            if (arg.getAssigned() instanceof CtVariableAccess) {
                CtVariableReference<?> currentVar = ((CtVariableAccess<?>) arg.getAssigned()).getVariable();
                // Declarations are compared by identity, and a target whose reference is null is
                // kept.
                return currentVar != null && currentVar.getDeclaration() != declarationVarAccess;
            }
            return false;
        });
        return collect;
    }

    /**
     * Yields the string passed to a call whose simple name is "forName"; the receiver is not
     * checked. Only the first String-typed argument is considered: its value comes from the
     * data-flow singleton if one is known, else from a literal, else the result is null.
     */
    @Nullable
    private String getNameAnnotationByInvocation(CtInvocation<?> ctInvocation) {
        String name = ctInvocation.getExecutable().getSimpleName();
        if (!name.equals("forName")) {
            return null;
        }

        for (CtExpression<?> arg : ctInvocation.getArguments()) {
            if (RulesUtils.isSubtypeOf(arg, "java.lang.String")) {
                OptionalStringView value = getValue(arg).getVirtualValue().getSingletonString();
                if (value.isPresent()) {
                    return value.get();
                }

                if (arg instanceof CtLiteral<?> && ((CtLiteral<?>)arg).getValue() instanceof String) {
                    return (String) ((CtLiteral<?>)arg).getValue();
                }

                // A String argument with an unknown value ends the search, so later arguments are
                // never inspected.
                return null;
            }
        }

        return null;
    }

    /**
     * Only local variables and private fields are traced, because their writes are confined to the
     * enclosing block or class. Any other declaration, such as a parameter or a non-private field,
     * leaves the scope null and yields null.
     */
    @Nullable
    private String getNameAnnotationByVariable(CtVariableAccess<?> variableAccess) {
        CtElement scope = null;
        CtVariable<?> variable = variableAccess.getVariable().getDeclaration();

        if (variable instanceof CtLocalVariable) {
            scope = variable.getParent(new TypeFilter<>(CtBlock.class));
        } else if (variable instanceof CtField) {
            if (!variable.getModifiers().contains(ModifierKind.PRIVATE)) {
                return null;
            }
            scope = variable.getParent(new TypeFilter<>(CtClass.class));
        }

        if (scope == null) {
            return null;
        }

        List<CtAssignment<?, ?>> assignmentsFromScope = getAssignmentsFromScope(scope, variableAccess);

        // With no non-null initializer, exactly one non-null assignment must exist. With a
        // non-null initializer, no assignments may exist at all. Any other mix is treated as
        // unknown and yields null.
        CtExpression<?> defaultExpression = variable.getDefaultExpression();
        if (defaultExpression == null || RulesUtils.isNullLiteral(defaultExpression)) {
            if (assignmentsFromScope.size() != 1) {
                return null;
            }
            CtExpression<?> assignmentRhs = assignmentsFromScope.get(0).getAssignment();
            // A self-assignment such as `c = c` carries no name, so tracing stops here instead of
            // recursing on the same variable.
            if (RulesUtils.equals(assignmentsFromScope.get(0).getAssigned(), assignmentRhs)) {
                return null;
            }
            if (assignmentRhs instanceof CtInvocation) {
                return getNameAnnotationByInvocation((CtInvocation<?>) assignmentRhs);
            } else if (assignmentRhs instanceof CtVariableRead) {
                if (assignmentRhs instanceof CtFieldRead && isFieldNameClass((CtFieldRead<?>) assignmentRhs)) {
                    // For `c = Foo.class` the printed type access becomes the name that is later
                    // looked up.
                    return ((CtFieldRead<?>)assignmentRhs).getTarget().toString();
                }
                // Chains are followed recursively; for example, `a = b;` with `b = Foo.class`
                // resolves `a` through `b`.
                return getNameAnnotationByVariable((CtVariableRead<?>)assignmentRhs);
            } else {
                return null;
            }
        } else {
            if (!assignmentsFromScope.isEmpty()) {
                return null;
            }

            if (defaultExpression instanceof CtInvocation) {
                return getNameAnnotationByInvocation((CtInvocation<?>) defaultExpression);
            } else if (defaultExpression instanceof CtVariableRead) {
                if (defaultExpression instanceof CtFieldRead && isFieldNameClass((CtFieldRead<?>)defaultExpression)) {
                    return ((CtFieldRead<?>)defaultExpression).getTarget().toString();
                }
                return getNameAnnotationByVariable((CtVariableRead<?>)defaultExpression);
            } else {
                return null;
            }
        }
    }

    /**
     * Entry point called for every invocation; calls that are not classified as annotation
     * reflection return immediately.
     */
    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        Annotation methodAnnotation = getMethodAnnotation(invocation);
        if (!methodAnnotation.is(FunctionClassification.ReflectAccessToAnnotation)) {
            return;
        }

        if (invocation.getArguments().size() != 1) {
            // Classified methods are expected to take one argument; when assertions are disabled,
            // any other arity is skipped.
            assert false;
            return;
        }

        CtExpression<?> arg = invocation.getArguments().get(0);
        if (!(arg instanceof CtVariableAccess<?>)) {
            return;
        }

        // The name is filled in here only for a `.class` literal; in every other case it stays
        // null and is traced through the variable below.
        String qualifiedName = null;
        if (arg instanceof CtFieldRead<?>) {
            CtFieldRead<?> ctFieldRead = (CtFieldRead<?>) arg;
            if (isFieldNameClass(ctFieldRead)) {
                qualifiedName = ctFieldRead.getTarget().toString();
                if (ctFieldRead.getTarget() instanceof CtTypeAccess<?>) {
                    CtType<?> declaration = ((CtTypeAccess<?>)ctFieldRead.getTarget()).getAccessedType().getDeclaration();
                    // `Class.forName` needs the binary name of a nested type, so the last dot
                    // becomes `$`: "pkg.Outer.Inner" turns into "pkg.Outer$Inner".
                    if (declaration != null && !declaration.isTopLevel()) {
                        int index = qualifiedName.lastIndexOf(".");
                        if (index < 0) {
                            return;
                        }
                        StringBuilder stringBuilder = new StringBuilder(qualifiedName);
                        stringBuilder.setCharAt(index, '$');
                        qualifiedName = stringBuilder.toString();
                    }
                }
            }
        }

        // A direct class literal gives LEVEL_1; a name traced through variables is less certain
        // and drops to LEVEL_2.
        WarningLevel level = WarningLevel.LEVEL_1;
        if (qualifiedName == null) {
            level = WarningLevel.LEVEL_2;
            qualifiedName = getNameAnnotationByVariable((CtVariableAccess<?>) arg);
        }

        if (qualifiedName == null) {
            return;
        }

        Class<?> clazz = null;
        // Loading through the running class loader finds library annotations such as those of the
        // JDK. Any exception simply leaves `clazz` null, and the name is then looked up in the
        // analysed model instead.
        try {
            clazz = Class.forName(qualifiedName);
        } catch (Exception ignored) {
        }

        CtType<?> ctShadowType;
        if (clazz == null) {
            ctShadowType = arg.getFactory().Type().get(qualifiedName);
        } else {
            ctShadowType = arg.getFactory().Type().get(clazz);
        }

        if (ctShadowType == null) {
            return;
        }

        // A type without `@Retention` defaults to CLASS retention in Java, so a null annotation is
        // reported just like a non-RUNTIME value.
        Retention annotation = ctShadowType.getAnnotation(Retention.class);

        if (annotation == null || annotation.value() != RetentionPolicy.RUNTIME) {
            // Test sources lower the level to LEVEL_3 whichever level was chosen above.
            if (isInsideTestSources(arg)) {
                level = WarningLevel.LEVEL_3;
            }
            if (arg instanceof CtFieldRead<?> && isFieldNameClass((CtFieldRead<?>)arg)) {
                ruleForAnnotationClass.add(arg, qualifiedName).setLevel(level);
            } else {
                ruleForVariable.add(arg, arg, qualifiedName).setLevel(level);
            }
        }
    }
}

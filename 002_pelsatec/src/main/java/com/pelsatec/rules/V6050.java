/*
 * Detects static-initialization cycles, in which a static initializer can observe another static
 * field before that field is assigned. visitCtClass collects, in member order, every static field
 * with a non-constant initializer and every top-level field assignment in a static block, each
 * wrapped as an InitWrapper. It then runs three checks over that list. The first finds a
 * self-typed instance whose constructor reads a field initialized later. The second finds two
 * static fields whose initializers read each other. The third finds a static method of another
 * class, called from an initializer, that calls back into or reads from the class under analysis.
 * A static list of already reported fields is shared across visits, so each inter-class pair is
 * reported once.
 */
package com.pelsatec.rules;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtModifiable;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.visitor.filter.TypeFilter;
import spoon.support.reflect.declaration.CtAnonymousExecutableImpl;

/**
 * <p>
 * Class initialization cycle is present. Initialization of '%s' appears before the initialization of '%s'.<br>
 * Class initialization cycle is present. Initializers of '%s.%s' and '%s.%s' fields are interdependent.<br>
 * Class initialization cycle is present. A call of '%s.%s' method inside '%s.%s' field initializer creates interclass dependence.
 * <p>
 * <p>This diagnostic rule looks for class initialization cycles that may occur in certain situations,
 * considering the initialization order of static fields in various classes.</p>
 */

public class V6050 extends PelsaTecRule {

    /**
     * The three patterns share the CWE and SAST id set on this one builder. Field initializers run
     * in textual order, so each setMessage below comes before its own build call.
     */
    private final PatternBuilder ruleBuilder = new PatternBuilder()
            .setCwe(665)
            .setSastId("CERT-DCL00-J");
    private final Pattern rule = ruleBuilder
            .setMessage("Class initialization cycle is present. Initialization of '%s' appears before the initialization of '%s'.")
            .build();
    private final Pattern ruleInter = ruleBuilder
            .setMessage("Class initialization cycle is present. Initializers of '%s.%s' and '%s.%s' fields are interdependent.")
            .build();
    private final Pattern ruleMethod = ruleBuilder
            .setMessage("Class initialization cycle is present. A call of '%s.%s' method inside '%s.%s' field initializer creates interclass dependence.")
            .build();

    /**
     * Wraps a static field together with the expression that initializes it.
     */
    private static class InitWrapper {
        private final CtField<?> field;
        /**
         * Holds the right-hand side of a static-block assignment. It is null when the wrapper
         * stands for the field's declared initializer.
         */
        private final CtExpression<?> expression; //It is needed for CtAnonymousExecutableImpl

        protected InitWrapper(@NotNull CtField<?> field) {
            this(field, null);
        }

        protected InitWrapper(@NotNull CtField<?> field, @Nullable CtAssignment<?, ?> expression) {
            this.field = field;
            // Only the assigned value is kept. For X = expr, the later checks scan expr.
            this.expression = (expression != null) ? expression.getAssignment() : null;
        }

        @NotNull
        public String getSimpleName() {
            return field.getSimpleName();
        }

        @NotNull
        public CtField<?> getField() {
            return field;
        }

        /**
         * A static-block assignment takes precedence over the declaration's own initializer.
         */
        public CtExpression<?> getDefaultExpression() {
            if (expression != null) {
                return expression;
            } else {
                return field.getDefaultExpression();
            }
        }
    }

    /**
     * Reads inside a lambda only run when the lambda is invoked, not while the initializer is
     * evaluated. They are excluded so they cannot form a cycle.
     */
    private static boolean isFieldNotInLambda(CtFieldRead<?> fieldRead, CtExpression<?> expression) {
        return RulesUtils.getParentBounded(fieldRead, expression, CtLambda.class) == null;
    }

    /**
     * Walks the initializers in member order. For static Foo INSTANCE = new Foo(); static int n =
     * compute(); where Foo's constructor reads n, INSTANCE is seen first and its constructor is
     * recorded. When n comes up, the read of n inside that constructor is found. The report says
     * INSTANCE is initialized before n, because the constructor sees n before it is assigned.
     */
    private void checkIntraClassCycle(CtClass<?> ctClass, List<InitWrapper> inits) {
        List<CtConstructor<?>> interestCtors = Lists.newArrayList();
        InitWrapper cycleField = null;
        for (InitWrapper curField : inits) {
            // Only initializers that construct the class's own type qualify. Their constructor
            // runs during class initialization, while later statics still hold default values.
            if (curField.getField().getType().getQualifiedName().equals(ctClass.getQualifiedName())
                    && (curField.getDefaultExpression() instanceof CtConstructorCall)) {
                CtExecutable<?> ctor = ((CtConstructorCall<?>) curField.getDefaultExpression())
                        .getExecutable().getDeclaration();
                if (ctor instanceof CtConstructor) {
                    interestCtors.add((CtConstructor<?>) ctor);
                } else {
                    assert false : "CtConstructorCall doesn't call constructor";
                }
                // cycleField keeps only the most recent self-typed field, but interestCtors
                // accumulates the constructors of all of them.
                cycleField = curField;
                // A self-typed field is never itself checked against the recorded constructors.
                continue;
            }
            for (CtConstructor<?> ctor : interestCtors) {
                // Reads are matched by simple name only, so a same-named local field access in the
                // constructor also counts.
                Optional<CtFieldRead<?>> first = ctor.getBody()
                        .<CtFieldRead<?>>getElements(new TypeFilter<>(CtFieldRead.class)).stream()
                        .filter(arg -> arg.getVariable().getSimpleName().equals(curField.getSimpleName()))
                        .findFirst();
                if (first.isPresent()) {
                    rule.add(cycleField.getDefaultExpression(), cycleField.getSimpleName(), curField.getSimpleName())
                            .addSourcePosition(first.get(), getModule())
                            .addSourcePosition(curField.getField(), getModule());
                    // At most one report per later field: the first recorded constructor that
                    // reads it wins.
                    break;
                }
            }
        }
    }

    /**
     * This list is static, so its entries persist across every V6050 instance and every class
     * visited. Nothing shown removes entries from it.
     */
    private static final List<CtField<?>> ignoredFields = Lists.newArrayList();

    private void checkInterClassCycle(CtClass<?> ctClass, List<InitWrapper> inits) {
        for (InitWrapper curField : inits) {
            // Collects the static fields read directly by this initializer (not inside lambdas),
            // resolved to their declarations. It drops the field itself, fields without an
            // initializer, initializers that declare methods, and constant initializers. The
            // fields found may belong to this class or to any other.
            List<CtField<?>> currentAssignmentVars = (List) curField.getDefaultExpression()
                    .getElements(new TypeFilter<>(CtFieldRead.class)).stream()
                    .filter(r -> isFieldNotInLambda(r, curField.getDefaultExpression()))
                    .map(CtFieldAccess::getVariable)
                    .filter(CtFieldReference::isStatic)
                    .map(CtFieldReference::getDeclaration)
                    .filter(Objects::nonNull)
                    .filter(arg -> !RulesUtils.equals(arg, curField.getField()))
                    .filter(arg -> arg.getDefaultExpression() != null)
                    .filter(arg -> arg.getDefaultExpression().getElements(new TypeFilter<>(CtMethod.class)).isEmpty())
                    .filter(arg -> !isConstantExpression(arg.getDefaultExpression())) //Constant initializers are skipped.
                    .collect(Collectors.toList());
            // For class A { static int x = B.y + 1; } and class B { static int y = A.x + 1; },
            // visiting A takes x, finds B.y, and sees that y's initializer reads A.x. This reports
            // A.x and B.y and records y in ignoredFields.
            for (CtField<?> useField : currentAssignmentVars) {
                if (useField.getParent() instanceof CtClass) {
                    useField.getDefaultExpression().getElements(new TypeFilter<>(CtFieldRead.class)).stream()
                            .filter(r -> isFieldNotInLambda(r, curField.getDefaultExpression()))
                            .map(CtFieldAccess::getVariable)
                            .filter(CtFieldReference::isStatic)
                            .map(CtFieldReference::getDeclaration)
                            .filter(Objects::nonNull)
                            .filter(arg -> RulesUtils.equals(arg, curField.getField()))
                            .findFirst().ifPresent(arg -> {
                        // The test is on arg, which is the current field, while the addition below
                        // is useField. So when B is visited later and y is the current field, y is
                        // already listed and the pair is not reported twice.
                        if (ignoredFields.stream().noneMatch(f -> RulesUtils.equals(f, arg))) {
                            ruleInter.add(curField.getDefaultExpression(),
                                    ctClass.getSimpleName(), curField.getSimpleName(),
                                    ((CtClass<?>) useField.getParent()).getSimpleName(), useField.getSimpleName())
                                    .addSourcePosition(useField, getModule());
                            ignoredFields.add(useField); //So that the reverse pair is not reported again.
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles cycles that pass through a static method of another class. If A.x = B.f() and B.f()
     * calls any A method or reads a non-constant A field, B.f() runs during A's initialization and
     * can trigger B's initialization in turn.
     */
    private void checkMethodCycle(CtClass<?> ctClass, List<InitWrapper> inits) {
        for (InitWrapper curField : inits) {
            // Only static calls to methods declared outside this class that resolve to a body are
            // kept. Calls into this class's own methods are not followed.
            List<CtExecutable<?>> interestMethods = (List) curField.getDefaultExpression()
                    .getElements(new TypeFilter<>(CtInvocation.class)).stream()
                    .map(CtAbstractInvocation::getExecutable)
                    .filter(CtExecutableReference::isStatic)
                    .filter(arg -> arg.getDeclaringType() != null)
                    .filter(arg -> !arg.getDeclaringType().getQualifiedName().equals(ctClass.getQualifiedName()))
                    .map(CtExecutableReference::getDeclaration)
                    .filter(Objects::nonNull)
                    .filter(arg -> arg.getBody() != null)
                    .collect(Collectors.toList());

            for (CtExecutable<?> impl : interestMethods) {
                if (impl.getParent() instanceof CtClass) {
                    // Reports the first call in the callee's body to any method declared in this
                    // class, whether static or not.
                    impl.getBody().getElements(new TypeFilter<>(CtInvocation.class)).stream()
                            .filter(arg -> arg.getExecutable().getDeclaringType() != null)
                            .filter(arg -> arg.getExecutable().getDeclaringType().getQualifiedName()
                                    .equals(ctClass.getQualifiedName()))
                            .findFirst()
                            .ifPresent(arg -> ruleMethod
                                    .add(curField.getDefaultExpression(),
                                            ((CtClass<?>) impl.getParent()).getSimpleName(),
                                            impl.getSimpleName(), ctClass.getSimpleName(), curField.getSimpleName())
                                    .addSourcePosition(arg, getModule()));
                    // This second search is independent of the first, so one callee can produce
                    // two warnings: one for a call back and one for a field read.
                    impl.getBody().getElements(new TypeFilter<>(CtFieldRead.class)).stream()
                            .filter(arg -> !arg.getVariable().getSimpleName().equals("class"))
                            .filter(arg -> arg.getVariable().getDeclaringType() != null)
                            .filter(arg -> arg.getVariable().getDeclaringType().getQualifiedName()
                                    .equals(ctClass.getQualifiedName()))
                            .filter(arg -> arg.getVariable().getDeclaration() != null)
                            .filter(arg -> arg.getVariable().getDeclaration().getDefaultExpression() != null)
                            //Constant initializers are skipped.
                            .filter(arg -> !isConstantExpression(arg.getVariable().getDeclaration().getDefaultExpression()))
                            .findFirst()
                            .ifPresent(arg -> ruleMethod.add(curField.getDefaultExpression(),
                                    ((CtClass<?>) impl.getParent()).getSimpleName(), impl.getSimpleName(),
                                    ctClass.getSimpleName(), curField.getSimpleName())
                                    .addSourcePosition(arg, getModule()));
                }
            }
        }
    }

    @Override
    public <T> void visitCtClass(CtClass<T> ctClass) {
        // Fields and static-block assignments go into one list in member order. This keeps the
        // intra-class check's before and after relation matching the order in which Java runs
        // static initializers.
        List<InitWrapper> inits = Lists.newArrayList();
        // Instance initializer blocks and instance fields fail the isStatic filter, so only
        // class-initialization code is collected.
        ctClass.getTypeMembers().stream()
                .filter(CtModifiable::isStatic)
                .collect(Collectors.toList())
                .forEach(member -> {
                    if (member instanceof CtField) {
                        CtField<?> field = (CtField<?>) member;
                        //Initializers that declare methods (e.g. anonymous classes) and constant initializers are skipped.
                        if (field.getDefaultExpression() != null
                                && field.getDefaultExpression().getElements(new TypeFilter<>(CtMethod.class)).isEmpty()
                                && !isConstantExpression(field.getDefaultExpression())) {
                            inits.add(new InitWrapper(field));
                        }
                    }
                    // Only top-level assignment statements of a static block are taken.
                    // Assignments nested in if, loops or try inside the block are not collected.
                    if (member instanceof CtAnonymousExecutableImpl) {
                        List<CtAssignment<?, ?>> assignments = (List<CtAssignment<?, ?>>) ((CtAnonymousExecutableImpl) member).getBody().getStatements().stream()
                                .filter(statement -> statement instanceof CtAssignment)
                                .map(statement -> (CtAssignment<?, ?>) statement)
                                .collect(Collectors.toList());
                        assignments.stream()
                                .filter(assignment -> assignment.getAssigned() instanceof CtFieldWrite)
                                .forEach(assignment -> {
                                    // The assigned field is resolved through the data-flow
                                    // variables cache. Assignments it cannot resolve are dropped,
                                    // not reported.
                                    CtField<?> field = (CtField<?>) getDataFlow().getVariablesCache()
                                            .resolve(((CtFieldWrite<?>) assignment.getAssigned()).getVariable());
                                    if (field != null) {
                                        inits.add(new InitWrapper(field, assignment));
                                    }
                                });
                    }
                });

        // All three checks share the same inits list and run independently. The inter-class check
        // also updates the static ignoredFields list.
        checkIntraClassCycle(ctClass, inits);
        checkInterClassCycle(ctClass, inits);
        checkMethodCycle(ctClass, inits);
    }

}

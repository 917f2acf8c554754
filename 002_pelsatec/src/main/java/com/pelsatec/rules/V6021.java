/*
 * Reports dead stores and unused local variables, and passes parameter findings on to V6022 and
 * V6023. Visits record every parameter and local declaration in unusedVars and remove a
 * declaration whenever a read or write of it is visited. When a method body block is visited,
 * dead-store indices from data flow are mapped back to a declaration or assigned target and
 * reported. Parameters of the current method that are still in the list are then reported too.
 * clear() empties the list.
 */
package com.pelsatec.rules;

import com.pelsatec.Lazy;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.LongStream;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtTypeInformation;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.declaration.CtVariable;

public class V6021 extends PelsaTecRule {

    private final PatternBuilder ruleBuilder = new PatternBuilder()
            .setCwe(563)
            .setSastId("CERT-MSC56-J")
            .setLevel(WarningLevel.LEVEL_2);

    private final Pattern deadStore = ruleBuilder
            .setMessage("The value is assigned to the variable but is not used.")
            .setExtendedMessage("The value is assigned to the '%s' variable but is not used.")
            .build();

    private final Pattern unused = ruleBuilder
            .setMessage("Variable is not used.")
            .setExtendedMessage("Variable '%s' is not used.")
            .build();

    /**
     * Parameter findings go to these rules: one still in unusedVars goes to V6022, any other to
     * V6023.
     */
    private final LinkedRule<V6022> unusedParameter = new LinkedRule<>(V6022.class);
    private final LinkedRule<V6023> overwrittenParameter = new LinkedRule<>(V6023.class);

    /**
     * Declarations with no read or write visited yet, compared by identity.
     */
    private final List<CtVariable<?>> unusedVars = new ArrayList<>(16);

    @Override
    public void clear() {
        super.clear();

        unusedVars.clear();
    }

    @Override
    public boolean isEnabledInUnreachableCode() {
        return true;
    }

    /**
     * Has the [unused, ignore, tmp, _] prefix in it.
     */
    public boolean isUnusedName(String name) {
        // Case-sensitive prefix check; for example, "tmpCount" and "_x" match but "Unused" does
        // not.
        return name.startsWith("unused")
                || name.startsWith("ignore")
                || name.startsWith("tmp")
                || name.startsWith("_");
    }

    private String getVariableName(CtElement e) {
        return (e instanceof CtVariable) ? ((CtVariable<?>) e).getSimpleName() : e.toString();
    }

    /**
     * Maps a dead expression to what gets reported: the declaration when it is a variable's
     * initialiser, the left side when it is an assigned value, otherwise the expression itself.
     */
    private CtElement getTarget(CtElement e) {
        if (e.getParent() instanceof CtVariable<?>) {
            return e.getParent();
        } else if (e.getParent() instanceof CtAssignment<?, ?>) {
            return ((CtAssignment) e.getParent()).getAssigned();
        }
        return e;
    }

    @Override
    public <T> void visitCtParameter(CtParameter<T> localVariable) {
        unusedVars.add(localVariable);
    }

    @Override
    public <T> void visitCtLocalVariable(CtLocalVariable<T> localVariable) {
        unusedVars.add(localVariable);
    }

    @Override
    public <T> void visitCtVariableRead(CtVariableRead<T> variable) {
        final CtVariable<?> decl = getDeclaration(variable.getVariable());
        unusedVars.removeIf(v -> v == decl);
    }

    @Override
    public <T> void visitCtVariableWrite(CtVariableWrite<T> variable) {
        final CtVariable<?> decl = getDeclaration(variable.getVariable());
        unusedVars.removeIf(v -> v == decl);
    }


    private void add(@NotNull CtElement e) {
        // A parameter still in unusedVars was never read or written; otherwise it reached here as
        // a dead store and goes to V6023.
        if (e instanceof CtParameter<?>) {
            if (unusedVars.stream().anyMatch(v -> e == v)) {
                // so it is not invoked/used anywhere, but parameter is overwritten
                unusedParameter.get().apply((CtParameter<?>) e);
            } else {
                overwrittenParameter.get().apply((CtParameter<?>) e);
            }
        } else if ((e instanceof CtVariable<?>) && unusedVars.stream().anyMatch(v -> e == v)) {
            // Unused declarations drop to level 3 for try-with-resources resources and literal
            // initialisers; "try", "unused" or "UnusedDeclaration" suppressions and lombok.Cleanup
            // skip the report.
            WarningLevel level = unused.getLevel();

            if (e.getParent() instanceof CtTryWithResource) {
                if (isSuppressed("try")) return;
                level = WarningLevel.LEVEL_3;
            } else if (((CtVariable<?>) e).getDefaultExpression() instanceof CtLiteral) {
                level = WarningLevel.LEVEL_3;
            }

            if (isSuppressed("unused", "UnusedDeclaration")) {
                return;
            }
            if (isSuppressed(e, "unused", "UnusedDeclaration")) {
                return;
            }

            final CtVariable<?> variable = (CtVariable<?>) e;
            if (variable.getAnnotations().stream()
                    .anyMatch(annotation -> annotation.getAnnotationType()
                            .getQualifiedName().equals("lombok.Cleanup"))) {
                return;
            }

            unused.add(e, getVariableName(e)).setLevel(level);
        } else {
            // Everything else is a dead store, at level 3 when the target is a variable with a
            // literal initialiser.
            WarningLevel level = deadStore.getLevel();

            if ((e instanceof CtVariable<?>) && ((CtVariable<?>) e).getDefaultExpression() instanceof CtLiteral) {
                level = WarningLevel.LEVEL_3;
            }

            deadStore.add(e, getVariableName(e)).setLevel(level);
        }
    }

    /**
     * Check if the body is in test source
     * or has the {@link java.lang.Deprecated} annotation
     * of its parent method
     *
     * @param body the method body
     */
    boolean isInDeprecatedOrTestCode(CtElement body) {
        // The deprecation check below reads the annotations returned by getAnalyzer(), not those
        // on body.
        if (isInsideTestSources(body)) {
            // test_sources_check
            return true;
        }

        // Check deprecated
        return getAnalyzer().getAnnotations().stream()
                .map(CtTypedElement::getType)
                .map(CtTypeInformation::getQualifiedName)
                .anyMatch(name -> name.equals("java.lang.Deprecated"));
    }

    /**
     * Runs only for a block that is an executable's body. First it reports the data-flow dead
     * stores. Then it reports the parameters of the current method that are still in unusedVars
     * and are not themselves dead stores. A null dead-store array excludes nothing, since
     * ArrayUtils.contains returns false for it.
     */
    @Override
    public <T> void visitCtBlock(CtBlock<T> body) {
        // we need dead store in method bodies only
        if (!(body.getParent() instanceof CtExecutable<?>)) {
            return;
        }

        // exceptions
        final Lazy<Boolean> isException = Lazy.of(() -> isInDeprecatedOrTestCode(body));

        final long[] deadExpressions = getDataFlow().getDeadStores();
        if (deadExpressions != null) {
            // When dead stores exist, excluded code returns before the parameter pass as well.
            if (isException.get()) {
                return;
            }

            // Null expressions, null-literal stores and targets whose names match isUnusedName are
            // dropped before reporting.
            LongStream.of(deadExpressions)
                    .mapToObj(getDataFlow()::getExpressionByIndex)
                    .filter(Objects::nonNull)
                    .filter(e -> !RulesUtils.isNullLiteral(e))
                    .map(this::getTarget)
                    .filter(e -> !isUnusedName(getVariableName(e)))
                    .forEach(this::add);
        }


        // find parameters which are not dead but not used
        unusedVars.stream()
                .filter(CtParameter.class::isInstance)
                .filter(param -> param.getParent() == getCurrentMethod())
                .filter(param -> !ArrayUtils.contains(deadExpressions, getDataFlow().getExpressionIndex(param)))
                .filter(param -> !isException.get())
                .forEach(this::add);
    }

}

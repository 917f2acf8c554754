/*
 * Runs the analyzer's rules over each scanned AST element while the DataFlowVisitor base tracks
 * data flow. For every element, scan refreshes the data-flow status, calls each eligible rule's
 * enter, records the annotations and suppressions in force, descends, lets the element accept each
 * rule, drops what it recorded, then calls exit. A rule exception becomes a warning instead of
 * stopping the scan, except a timeout. Class and enum visits bracket the printer's current type,
 * and method visits track the last visited element and time each method.
 */
package com.pelsatec.visitors;

import com.pelsatec.PelsaTecTimeoutException;
import com.pelsatec.rules.PelsaTecRule;
import com.pelsatec.rules.RulesUtils;
import com.pelsatec.runner.Benchmark;
import com.pelsatec.runner.PelsaTecAnalyzer;
import com.pelsatec.warnings.Warning;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;

/**
 * This visitor class is used for running all of the PVS-Studio rules inside CtElements that compose the AST.
 */
public class PelsaTecVisitor extends DataFlowVisitor {

    private static final Logger logger = LoggerFactory.getLogger(PelsaTecVisitor.class);

    private final PelsaTecAnalyzer analyzer;

    public PelsaTecVisitor(@NotNull PelsaTecAnalyzer analyzer) {
        super(analyzer.getDataFlow());
        this.analyzer = analyzer;
    }

    /**
     * Rules run in the analyzer's list order. When isUnreachable is true, only rules enabled in
     * unreachable code run; during a first iteration, only rules enabled for it run.
     */
    private void runRules(
        Consumer<PelsaTecRule> runnable,
        BiConsumer<String, Runnable> runner,
        boolean isUnreachable,
        boolean isInFirstIteration
    ) {
        analyzer.getRules()
            .stream()
            .filter(PelsaTecRule::shouldBeExecuted)
            .filter(r -> !isInFirstIteration || r.isEnabledInFirstIteration())
            .filter(r -> !isUnreachable || r.isEnabledInUnreachableCode())
            .forEach(r -> {
                try {
                    runner.accept(r.getName(), () -> runnable.accept(r));
                } catch (PelsaTecTimeoutException timeoutException) {
                    throw timeoutException;
                } catch (Exception e) {
                    String ruleName = r.getName();
                    Warning warning = Warning.ruleExceptionWarning(e, ruleName);
                    if (analyzer.getConfig().loggingIsEnabled() && analyzer.getConfig().debugLog != null) {
                        warning.message += String.format(" Detailed logs are located at '%s'.", analyzer.getConfig().debugLog);
                    }
                    // The position comes from the last visited element, which visitCtMethod sets
                    // to the enclosing method.
                    warning.addSourcePosition(
                        RulesUtils.getPosition(analyzer.getLastVisitedElement(), analyzer.getModule())
                    );
                    analyzer.getWarnings().add(warning);

                    logger.error("An exception occurred during execution of the '{}' rule.", ruleName, e);
                }
            });
    }

    @Override
    public void scan(CtElement e) {
        // Checked before the null test, so a null child still passes through the analyzer's state
        // check.
        analyzer.checkState();
        if (e != null) {
            BiConsumer<String, Runnable> runner = Benchmark.instance()::rule;

            analyzer.getDataFlow().updateStatus();
            // These flags are read once before descending and serve both the enter pass and the
            // accept pass, even though the status is updated again after the children.
            boolean isUnreachable = analyzer.getDataFlow().isUnreachable();
            boolean isInFirstIteration = analyzer.getDataFlow().isInFirstIteration();

            runRules(r -> r.enter(e), runner, isUnreachable, isInFirstIteration);

            // Annotations and suppressions are kept as stacks. The sizes recorded here let
            // everything this element adds be removed after its subtree, so it stays in force only
            // for that subtree.
            int prevSuppressed = analyzer.getSuppressed().size();
            int prevAnnotations = analyzer.getAnnotations().size();
            parseAnnotations(e);
            if (e instanceof CtExecutable) {
                analyzer.getAnnotationSetter().processAnnotations((CtExecutable<?>) e);
            }

            // Children are scanned after enter and before accept, so rules see a parent's enter
            // before its children and its accept after them.
            super.scan(e);

            analyzer.getDataFlow().updateStatus();
            runRules(e::accept, runner, isUnreachable, isInFirstIteration);

            analyzer.getSuppressed().subList(prevSuppressed, analyzer.getSuppressed().size()).clear();
            analyzer.getAnnotations().subList(prevAnnotations, analyzer.getAnnotations().size()).clear();

            // The exit pass re-reads the status, because the data flow may have changed while the
            // subtree was processed.
            boolean isUnreachableAfter = analyzer.getDataFlow().isUnreachable();
            boolean isInFirstIterationAfter = analyzer.getDataFlow().isInFirstIteration();
            runRules(r -> r.exit(e), runner, isUnreachableAfter, isInFirstIterationAfter);
        }
    }

    private void parseAnnotations(CtElement e) {
        // Annotations that are null or have no resolved type are left out.
        e.getAnnotations().stream()
                .filter(Objects::nonNull)
                .filter(annotation -> annotation.getType() != null)
                .forEach(analyzer.getAnnotations()::add);
        RulesUtils.getSuppressed(e).forEach(analyzer.getSuppressed()::add);
    }

    @Override
    public <T extends Enum<?>> void visitCtEnum(final CtEnum<T> enumElement) {
        // Brackets the super visit, so nested types are entered and exited in stack order.
        analyzer.getPrinter().enterType(enumElement);
        super.visitCtEnum(enumElement);
        analyzer.getPrinter().exitType();
    }

    @Override
    public <T> void visitCtClass(CtClass<T> classElement) {
        analyzer.getPrinter().enterType(classElement);
        super.visitCtClass(classElement);
        analyzer.getPrinter().exitType();
    }

    @Override
    public <T> void visitCtMethod(CtMethod<T> method) {
        long start = System.currentTimeMillis();
        // Saving and restoring the previous element lets a method nested in an inner or anonymous
        // class hand back the outer method. The reported time includes any nested methods.
        CtElement last = analyzer.getLastVisitedElement();
        analyzer.setLastVisitedElement(method);
        super.visitCtMethod(method);
        analyzer.setLastVisitedElement(last);
        String name = method.getDeclaringType().getQualifiedName() + "." + method.getSimpleName();
        Benchmark.instance().function(name, System.currentTimeMillis() - start);
    }
}

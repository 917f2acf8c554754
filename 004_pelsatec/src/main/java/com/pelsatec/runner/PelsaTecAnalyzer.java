/*
 * Runs the rule set over one top-level type at a time and gathers the resulting warnings across
 * calls. The constructor initialises each rule with this analyzer and the annotation service, then
 * seeds the accumulated warning set. analyze swaps in a fresh per-type set, resets data-flow state
 * when the module changes, builds a printer and scans the type with a visitor that calls back into
 * this object. Whatever happens during the scan, the finally block clears per-type rule state,
 * filters duplicates and suppressed warnings, rewrites paths and merges the result into the
 * accumulated set. During a scan, rules read shared state from here: the printer, suppressed
 * names, collected annotations, the data-flow objects and the last visited element.
 */
package com.pelsatec.runner;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecException;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.java.AnnotationSetter;
import com.pelsatec.projects.Module;
import com.pelsatec.rules.PrettyPrinter;
import com.pelsatec.rules.PelsaTecRule;
import com.pelsatec.timeout.TimeoutChecker;
import com.pelsatec.timeout.TimeoutCheckerFactory;
import com.pelsatec.utility.DuplicateWarningsHandler;
import com.pelsatec.visitors.PelsaTecVisitor;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningsDuplicates;
import com.pelsatec.warnings.WarningsSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtCodeElement;
import spoon.reflect.declaration.CtAnnotation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtTypeMember;
import spoon.reflect.reference.CtTypeReference;

public class PelsaTecAnalyzer {

    /**
     * Rules in injection order; getRule returns the first match in this order.
     */
    @NotNull
    private final List<PelsaTecRule> rules = new ArrayList<>();

    /**
     * Accumulated warnings between calls to analyze; during a scan it temporarily holds only the
     * current type's warnings.
     */
    @Getter
    private WarningsSet warnings;

    @NotNull
    @Getter
    private final DataFlow dataFlow = new DataFlow(this);

    @NotNull
    @Getter
    private final com.pelsatec.dataflow.java.DataFlow javaDataFlow;

    @NotNull
    @Getter
    private final AnnotationSetter annotationSetter;

    /**
     * Held weakly so the analyzer does not keep an AST element reachable; reads return null once
     * it is cleared or collected.
     */
    @NotNull
    private WeakReference<CtElement> lastVisitedElement = new WeakReference<>(null);

    @Nullable
    public CtElement getLastVisitedElement() {
        return lastVisitedElement.get();
    }

    public void setLastVisitedElement(@NotNull CtElement e) {
        lastVisitedElement = new WeakReference<>(e);
    }

    /**
     * Null until the first analyze, so print and getPrinter fail before then.
     */
    @Nullable
    private PrettyPrinter printer;

    /**
     * Filled during a scan and emptied in the finally block of analyze, so it only reflects the
     * type being analyzed.
     */
    @NotNull
    private final List<String> suppressed = new ArrayList<>();

    @NotNull
    private final List<CtAnnotation<?>> annotations = new ArrayList<>();

    @NotNull
    private final AnalyzerConfig config;

    private final TimeoutCheckerFactory timeoutCheckerFactory;
    /**
     * Created fresh at the start of each analyze, so time is measured per top-level type.
     */
    private TimeoutChecker timeoutChecker;

    @NotNull
    @Getter
    private final AnalyzerProgress progress;

    @Nullable
    @Getter
    private Module module;

    public void setModule(@NotNull Module module) {
        this.module = module;
    }

    @Getter
    private final AnnotationService annotationService;

    /**
     * Pairs of warning codes applied with removeFrom to each type's warnings before they are
     * merged; one code may appear in several pairs.
     */
    @NotNull
    private static final WarningsDuplicates RULE_PRIORITIES = new WarningsDuplicates()
            .byPosition("V6001", "V6007")
            .byPosition("V6038", "V6007")
            .byPosition("V6003", "V6007")
            .byPosition("V6039", "V6007")
            .byPosition("V6060", "V6007")
            .byPosition("V6005", "V6026")
            .byPosition("V6065", "V6076")
            .byPosition("V6007", "V6079")
            .byPosition("V6093", "V6008")
            .byPosition("V6104", "V6007");

    /**
     * Delegates with an empty concurrent annotation cache, no rules and no initial warnings.
     */
    public PelsaTecAnalyzer(@NotNull AnalyzerConfig config,
                             @NotNull AnalyzerProgress progress,
                             @NotNull AnnotationService annotationService,
                             @NotNull AnnotationSetter annotationSetter,
                             @NotNull com.pelsatec.dataflow.java.DataFlow dataFlow,
                             @NotNull TimeoutCheckerFactory timeoutCheckerFactory) {
        this(config, progress, annotationService, annotationSetter, dataFlow, timeoutCheckerFactory,
                new ConcurrentHashMap<>(), List.of(), Set.of());
    }

    @Inject
    public PelsaTecAnalyzer(@NotNull AnalyzerConfig config,
                             @NotNull AnalyzerProgress progress,
                             @NotNull AnnotationService annotationService,
                             @NotNull AnnotationSetter annotationSetter,
                             @NotNull com.pelsatec.dataflow.java.DataFlow dataFlow,
                             @NotNull TimeoutCheckerFactory timeoutCheckerFactory,
                             @NotNull @Named("annotationCache") Map<String, CtTypeReference<?>> annotationCache,
                             @NotNull @Named("rules") List<PelsaTecRule> rules,
                             @NotNull @Named("warnings") Set<Warning> warnings
    ) {
        this.config = config;
        this.progress = progress;
        this.dataFlow.setCacheAnnotations(annotationCache);

        this.annotationSetter = annotationSetter;
        this.javaDataFlow = dataFlow;

        // When output goes to stdout, the accumulated set is built with the progress printer as
        // its callback; per-type sets made by createNew are not.
        this.warnings = this.config.writeToStdout ? new WarningsSet(this.progress::printAsRawJson) : WarningsSet.createNew();
        this.warnings.addAll(warnings);

        // Each rule is initialised before it is stored, so the list handed to
        // DuplicateWarningsHandler holds only initialised rules.
        rules.forEach(x -> x.init(this, annotationService));
        this.rules.addAll(rules);

        var h = new DuplicateWarningsHandler(this.config, this.rules);
        h.disableDuplicates();

        this.annotationService = annotationService;
        this.timeoutCheckerFactory = timeoutCheckerFactory;
    }

    /**
     * Precondition: analyze must have started at least once, because timeoutChecker is only
     * assigned there. Throws when the current type's time limit is exceeded or progress was
     * cancelled.
     */
    public void checkState() {
        timeoutChecker.assertNotTimeout();
        progress.ensureNotCancelled();
    }

    public void analyze(@NotNull Module module,
                        @NotNull SuppressBase suppressBase,
                        @NotNull CtTypeMember ctTopType) {

        timeoutChecker = timeoutCheckerFactory.timeoutCheckerWithCurrentTimestamp();
        // The previous set is kept aside so the current type's warnings can be filtered on their
        // own before being merged back.
        var oldWarnings = warnings;
        warnings = WarningsSet.createNew();
        try {
            // Identity comparison: consecutive types of the same module keep the types cache and
            // graph model, which are reset only when a different module arrives.
            if (getModule() != module) {
                dataFlow.getTypesCache().clear();
                javaDataFlow.setGraphModel(module.getGraphModel());
            }

            setLastVisitedElement(ctTopType);
            printer = new PrettyPrinter(ctTopType.getFactory().getEnvironment(), module);

            setModule(module);

            var visitor = new PelsaTecVisitor(this);
            visitor.scan(ctTopType);
            // Reached only on normal completion; if the scan throws, the reference still points at
            // the element last set during the scan.
            lastVisitedElement.clear();
        } finally {
            // The finally block runs even when the scan or a rule throws, so per-type state is
            // reset and the warnings found so far are still filtered and merged.
            rules.forEach(PelsaTecRule::clear);

            RULE_PRIORITIES.removeFrom(warnings);

            warnings.removeIf(suppressBase::isSuppressed);

            // Project config of the current module, distinct from the analyzer's own config; when
            // its sourceTreeRoot is set, file paths become relative to it.
            var analyzerConfig = Objects.requireNonNull(getModule()).getProject().getConfig();
            if (!StringUtils.isEmpty(analyzerConfig.sourceTreeRoot)) {
                warnings.makeRelativePaths(analyzerConfig.sourceTreeRoot);
            }

            // Merge the warnings of this type into the accumulated set
            oldWarnings.addAll(warnings);
            warnings = oldWarnings;

            dataFlow.clear();

            annotations.clear();
            suppressed.clear();
        }
    }

    @NotNull
    public PrettyPrinter getPrinter() {
        // Throws NullPointerException before the first analyze.
        return Objects.requireNonNull(printer);
    }

    @NotNull
    public String print(@NotNull CtCodeElement e) {
        if (printer == null) {
            throw new PelsaTecException("AST printer was not initialized");
        }
        return printer.print(e);
    }

    @NotNull
    public List<PelsaTecRule> getRules() {
        return rules;
    }

    /**
     * Returns the first rule that is an instance of c, so a superclass or interface matches the
     * earliest subtype in the list. Throws PelsaTecException naming the class when none matches.
     */
    @NotNull
    public <T> T getRule(Class<T> c) {
        return rules.stream()
                .filter(c::isInstance)
                .map(c::cast)
                .findFirst()
                .orElseThrow(() -> new PelsaTecException("Couldn't find " + c.getSimpleName() + " rule"));
    }

    @NotNull
    public List<String> getSuppressed() {
        return suppressed;
    }

    @NotNull
    public List<CtAnnotation<?>> getAnnotations() {
        return annotations;
    }

    @NotNull
    public AnalyzerConfig getConfig() {
        return config;
    }
}

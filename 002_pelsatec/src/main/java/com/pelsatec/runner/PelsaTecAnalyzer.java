/*
 * Runs one analysis pass per top-level type and keeps the warnings from all passes in one
 * accumulated set. Each pass first checks the free-license header, then starts a fresh timeout
 * clock and swaps in an empty warnings set. It scans the type with a PelsaTecVisitor, and a
 * finally block always tears down rule, data-flow and per-pass state, filters the new warnings and
 * merges them back. Rules reach shared state such as data flow, the printer, the current module
 * and the last visited element through the getters. analyze must have run before checkState, print
 * or getPrinter, because it creates the timeout checker and the printer.
 */
package com.pelsatec.runner;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecException;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.core.FreeCommentsGenerated;
import com.pelsatec.core.LicenseUtils;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.java.AnnotationSetter;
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
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtCodeElement;
import spoon.reflect.code.CtComment;
import spoon.reflect.declaration.CtAnnotation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtTypeMember;
import spoon.reflect.reference.CtTypeReference;

public class PelsaTecAnalyzer {
    @NotNull
    private final List<PelsaTecRule> rules = new ArrayList<>();
    /**
     * Points at the accumulated set outside analyze, and at a fresh per-type set while a scan
     * runs, so warnings a rule adds during scanning are filtered before they are merged.
     */
    private WarningsSet warnings;
    @NotNull
    private final DataFlow dataFlow = new DataFlow(this);

    public com.pelsatec.dataflow.java.DataFlow getJavaDataFlow() {
        return javaDataFlow;
    }

    private final com.pelsatec.dataflow.java.DataFlow javaDataFlow;

    public @NotNull AnnotationSetter getAnnotationSetter() {
        return annotationSetter;
    }

    private final AnnotationSetter annotationSetter;
    @NotNull
    private WeakReference<CtElement> lastVisitedElement = new WeakReference<>(null);
    @Nullable
    private PrettyPrinter printer;
    @NotNull
    private final List<String> suppressed = new ArrayList<>();
    @NotNull
    private final List<CtAnnotation<?>> annotations = new ArrayList<>();
    @NotNull
    private final AnalyzerConfig config;
    private final TimeoutCheckerFactory timeoutCheckerFactory;
    /**
     * Replaced at the start of every pass that gets past the license check; checkState
     * dereferences it.
     */
    private TimeoutChecker timeoutChecker;
    @NotNull
    private final AnalyzerProgress progress;
    @Nullable
    private com.pelsatec.projects.Module module;

    private final AnnotationService annotationService;

    public AnalyzerProgress getProgress() {
        return progress;
    }

    /**
     * Module that is currently being analyzed, or the last one analyzed.
     */
    @Nullable
    public com.pelsatec.projects.Module getModule() {
        return module;
    }

    public void setModule(@NotNull com.pelsatec.projects.Module module) {
        this.module = module;
    }

    public @NotNull WarningsSet getWarnings() {
        return warnings;
    }

    @Nullable
    public CtElement getLastVisitedElement() {
        return lastVisitedElement.get();
    }

    /**
     * Remembers the element that is being visited at the moment; the element is held weakly.
     */
    public void setLastVisitedElement(@NotNull CtElement e) {
        lastVisitedElement = new WeakReference<>(e);
    }

    public AnnotationService getAnnotationService() {
        return annotationService;
    }

    /**
     * Each byPosition call registers a pair of rule codes. After each pass, removeFrom applies
     * these pairs to that pass's warnings only; which warning of a pair is kept is decided inside
     * WarningsDuplicates.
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
     * Delegates with an empty ConcurrentHashMap annotation cache, no rules and no preloaded
     * warnings.
     */
    public PelsaTecAnalyzer(@NotNull AnalyzerConfig config, @NotNull AnalyzerProgress progress,
                             @NotNull AnnotationService annotationService, @NotNull AnnotationSetter annotationSetter,
                             @NotNull com.pelsatec.dataflow.java.DataFlow dataFlow,
                             @NotNull TimeoutCheckerFactory timeoutCheckerFactory) {
        this(config, progress, annotationService, annotationSetter, dataFlow, timeoutCheckerFactory, new ConcurrentHashMap<>(), List.of(), Set.of());
    }

    /**
     * Each rule is initialised with this analyzer before it is added to the list, and the
     * DuplicateWarningsHandler is built only after the list is complete, so it sees every rule.
     */
    @Inject
    public PelsaTecAnalyzer(@NotNull final AnalyzerConfig config, @NotNull final AnalyzerProgress progress,
                             @NotNull final AnnotationService annotationService,
                             @NotNull AnnotationSetter annotationSetter,
                             @NotNull com.pelsatec.dataflow.java.DataFlow dataFlow,
                             @NotNull final TimeoutCheckerFactory timeoutCheckerFactory,
                             @Named("annotationCache") @NotNull Map<String, CtTypeReference<?>> annotationCache,
                             @Named("rules") @NotNull List<PelsaTecRule> rules,
                             @Named("warnings") @NotNull Set<Warning> warnings) {
        this.config = config;
        this.progress = progress;
        this.dataFlow.setCacheAnnotations(annotationCache);
        this.annotationSetter = annotationSetter;
        this.javaDataFlow = dataFlow;
        // With writeToStdout, the set is constructed with the progress object's printAsRawJson as
        // its argument; otherwise a plain set is created.
        this.warnings = this.config.writeToStdout
                ? new WarningsSet(this.progress::printAsRawJson)
                : WarningsSet.createNew();

        // Preloaded warnings go into the accumulated set, so every later pass merges its results
        // on top of them.
        this.warnings.addAll(warnings);
        rules.forEach(rule -> rule.init(this, annotationService));
        this.rules.addAll(rules);

        final DuplicateWarningsHandler duplicateHandler = new DuplicateWarningsHandler(this.config, this.rules);
        duplicateHandler.disableDuplicates();
        this.annotationService = annotationService;
        this.timeoutCheckerFactory = timeoutCheckerFactory;
    }

    /**
     * Checks timeout and cancellation for callers during a scan; throws NullPointerException if no
     * pass has started yet.
     */
    public void checkState() {
        timeoutChecker.assertNotTimeout();
        progress.ensureNotCancelled();
    }

    /**
     * FreeCommentsGenerated.comments is read as alternating header and footer entries and must
     * have an even length. Matching ignores case and surrounding whitespace. If the first comment
     * starts with a header and ends with the matching footer, it passes only if nothing but
     * whitespace remains once both are removed: "header  footer" leaves "  ", which is blank.
     * Otherwise the second comment must equal the footer exactly. An empty list always fails.
     */
    private boolean hasFreeLicenseComment(@NotNull List<CtComment> comments) {
        if (comments.isEmpty()) {
            return false;
        }

        // the comments list holds header/footer pairs
        final String firstCommentContent = comments.get(0).getContent().toLowerCase().trim();
        for (int i = 0; i < FreeCommentsGenerated.comments.length; i += 2) {
            String header = FreeCommentsGenerated.comments[i].toLowerCase().trim();
            String footer = FreeCommentsGenerated.comments[i + 1].toLowerCase().trim();
            if (firstCommentContent.startsWith(header)) {
                if (firstCommentContent.endsWith(footer)) {
                    return StringUtils.isBlank(
                            firstCommentContent
                                    .replace(header, "")
                                    .replace(footer, "")
                    );
                } else if (comments.size() > 1) {
                    // header and footer may be split across the first two comments
                    String secondCommentContent = comments.get(1).getContent().toLowerCase().trim();
                    if (secondCommentContent.equals(footer)
                            && firstCommentContent.endsWith(header)
                    ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Analyzes a type definition, preferably a top-level one.
     * @param module Module that contains `ctTopType`
     * @param suppressBase Used to filter out suppressed warnings
     * @param ctTopType Type definition to analyze
     */
    public void analyze(@NotNull com.pelsatec.projects.Module module, @NotNull SuppressBase suppressBase, @NotNull CtTypeMember ctTopType) {
        // Applies only to free-license user names and only looks at FILE comments with non-blank
        // content. On failure it records a no-free-license warning in the accumulated set and
        // returns before the timeout, the warnings swap or any module state changes, so the type
        // is never scanned.
        if (LicenseUtils.isFreeLicense(config.getUserName())
                && !hasFreeLicenseComment(module.getComments(
                        ctTopType.getPosition().getFile(),
                        1,
                        10).stream()
                        .filter(comment -> comment.getCommentType() == CtComment.CommentType.FILE)
                        .filter(comment -> StringUtils.isNotBlank(comment.getContent()))
                        .collect(Collectors.toList()))
        ) {
            warnings.add(Warning.noFreeLicenseMessage(ctTopType.getPosition().getFile().getAbsolutePath()));
            return;
        }

        // The timeout clock restarts for each type, not once per module.
        timeoutChecker = timeoutCheckerFactory.timeoutCheckerWithCurrentTimestamp();

        WarningsSet oldWarnings = warnings;
        // prepare warnings for this analysis
        warnings = WarningsSet.createNew();

        try {
            // Compares by identity. On the first call the module is still null, so the types cache
            // is cleared and the graph model is set; after that, this happens only when the module
            // changes.
            if (getModule() != module) {
                dataFlow.getTypesCache().clear();
                javaDataFlow.setGraphModel(module.getGraphModel());
            }
            // Set to the top type before scanning and cleared on the path where the scan returns
            // normally.
            setLastVisitedElement(ctTopType);
            // A new printer bound to this type's environment and module is built for every pass.
            printer = new PrettyPrinter(ctTopType.getFactory().getEnvironment(), module);
            setModule(module);
            new PelsaTecVisitor(this).scan(ctTopType);
            lastVisitedElement.clear();
        } finally {
            // tearDown
            rules.forEach(PelsaTecRule::clear);

            // drop duplicate warnings reported by different rules at the same position
            RULE_PRIORITIES.removeFrom(warnings);

            // drop suppressed warnings
            warnings.removeIf(suppressBase::isSuppressed);
            // sourceTreeRoot comes from the config of the module's project, not from the config
            // field the constructor received.
            AnalyzerConfig analyzerConfig = Objects.requireNonNull(getModule()).getProject().getConfig();
            // isEmpty treats both null and "" as unset, so paths stay absolute in those cases.
            if (!StringUtils.isEmpty(analyzerConfig.sourceTreeRoot)) {
                warnings.makeRelativePaths(analyzerConfig.sourceTreeRoot);
            }

            // restore saved warnings
            oldWarnings.addAll(warnings);
            // The finally block also runs when the scan throws, so warnings found before a failure
            // are still filtered and kept.
            warnings = oldWarnings;

            // cleanup data flow prior to next analysis
            dataFlow.clear();
            annotations.clear();
            suppressed.clear();
        }
    }

    @NotNull
    public PrettyPrinter getPrinter() {
        // Throws NullPointerException before the first analyze, whereas print throws
        // PelsaTecException in that case.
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
    public DataFlow getDataFlow() {
        return dataFlow;
    }

    @NotNull
    public List<PelsaTecRule> getRules() {
        return rules;
    }

    /**
     * Returns the first rule, in list order, that is an instance of c, so a subclass instance also
     * matches a superclass argument. Throws PelsaTecException if no rule matches.
     */
    @NotNull
    public <T> T getRule(Class<T> c) {
        return rules.stream().filter(c::isInstance).map(c::cast).findFirst().orElseThrow(
                () -> new PelsaTecException("Couldn't find " + c.getSimpleName() + " rule"));
    }

    @NotNull
    public List<String> getSuppressed() {
        // Returns the field itself, so the caller's changes are what analyze later clears.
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

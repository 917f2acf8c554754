/*
 * Abstract base for analysis rules that walk Spoon AST nodes as a visitor and report warnings.
 * init must run first: it stores the analyzer and annotation service, takes the rule name from the
 * class's simple name and reads the enabled flag from the analyzer config. Subclasses build a
 * Pattern through PatternBuilder and call add, which formats the message, checks suppression and
 * appends a Warning to the analyzer's list. MethodInformation and VariableInformation are
 * per-executable and per-variable maps that register with this rule on construction and are
 * emptied together by clear(). Invocation and constructor-call visits pass through
 * scanContractFailures, which calls the visitContractFailure hook only when the data flow reports
 * a failed contract.
 */
package com.pelsatec.rules;

import com.pelsatec.Utils;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.Annotations;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.core.Annotation;
import com.pelsatec.core.Constraint;
import com.pelsatec.core.ConstraintSolver;
import com.pelsatec.core.Context;
import com.pelsatec.core.IndexArray;
import com.pelsatec.core.JavaContext;
import com.pelsatec.core.Result;
import com.pelsatec.core.Value;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.MethodAnnotation;
import com.pelsatec.dataflow.TypesCache;
import com.pelsatec.helpers.annotations.FieldContractAnnotation;
import com.pelsatec.projects.SourceCategory;
import com.pelsatec.rules.annotation.SecondaryRule;
import com.pelsatec.runner.PelsaTecAnalyzer;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtCodeElement;
import spoon.reflect.code.CtComment;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtWhile;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.CtAbstractVisitor;
import spoon.support.reflect.declaration.CtAnonymousExecutableImpl;

/**
 * Visitor hooks all default to empty bodies, so a subclass overrides only the node kinds it
 * inspects.
 */
@SuppressWarnings({"unused", "MethodMayBeStatic"})
public abstract class PelsaTecRule extends CtAbstractVisitor {
    // Stays false until init reads the config; setEnabled can override it afterwards.
    private boolean enabled = false;
    private String name;
    private PelsaTecAnalyzer analyzer;
    protected AnnotationService annotationService;

    // These three lists are filled by the constructors of LinkedRule, MethodInformation and
    // VariableInformation, so each instance created inside a rule is reachable from here without
    // further registration.
    private final List<LinkedRule<?>> linked = new ArrayList<>();
    private final List<MethodInformation<?>> methodInformation = new ArrayList<>();
    private final List<VariableInformation<?>> variableInformation = new ArrayList<>();

    // requireNonNull throws a NullPointerException when the analyzer has no module, so a missing
    // module fails here and does not surface later inside position or comment lookups.
    @NotNull
    protected com.pelsatec.projects.Module getModule() {
        return Objects.requireNonNull(getAnalyzer().getModule());
    }

    // Fluent builder for Pattern. A message is required, the level defaults to LEVEL_1, and cwe,
    // sastId and secId may stay null.
    protected class PatternBuilder {
        private String message;
        private String extendedMessage;
        private WarningLevel level = WarningLevel.LEVEL_1;
        private Integer cwe;
        private String sastId;
        private String secId;

        @NotNull
        public PatternBuilder setMessage(@NotNull String message) {
            // These asserts run only when the JVM enables assertions; without that, an empty
            // message or one lacking a final period is stored as is.
            assert !message.isEmpty();
            assert message.endsWith(".");
            this.message = message;
            return this;
        }

        @NotNull
        public PatternBuilder setExtendedMessage(@NotNull String extendedMessage) {
            assert !extendedMessage.isEmpty();
            assert extendedMessage.endsWith(".");
            this.extendedMessage = extendedMessage;
            return this;
        }

        @NotNull
        public PatternBuilder setLevel(@NotNull WarningLevel level) {
            this.level = level;
            return this;
        }

        @NotNull
        public PatternBuilder setCwe(@Nullable Integer cwe) {
            this.cwe = cwe;
            return this;
        }

        @NotNull
        public PatternBuilder setSastId(@Nullable String sastId) {
            this.sastId = sastId;
            return this;
        }

        public PatternBuilder setSecId(@Nullable String secId) {
            this.secId = secId;
            return this;
        }

        @NotNull
        public Pattern build() {
            // Only the message is checked; an absent extended message makes add fall back to the
            // default message.
            if (message == null) throw new IllegalStateException("No message specified");
            return new Pattern(message, extendedMessage, level, cwe, sastId, secId);
        }
    }

    protected class Pattern {
        /**
         * Limits used by add to choose between the extended and the default message text.
         */
        private static final int MAX_MESSAGE_LEN = 150;
        private static final int MAX_MESSAGE_LENGTH_DIFFERENCE = 50;

        private final String message;
        private final String extendedMessage;
        private final WarningLevel level;
        private final Integer cwe;
        private final String sastId;
        private final String secId;

        private Pattern(String message, String extendedMessage, WarningLevel level, Integer cwe,
                        String sastId, String secId) {
            this.message = message;
            this.extendedMessage = extendedMessage;
            this.level = level;
            this.cwe = cwe;
            this.sastId = sastId;
            this.secId = secId;
        }

        @NotNull
        WarningAdapter add(@NotNull CtElement pos, @NotNull Object... messageObjects) {
            WarningPosition position = RulesUtils.getPosition(pos, PelsaTecRule.this.getModule());
            if (position == WarningPosition.INVALID_POSITION || !PelsaTecRule.this.shouldProduceWarnings()) {
                return WarningAdapter.INVALID_WARNING;
            }

            // Code elements in the varargs array are replaced in place by their printed source, so
            // an array passed explicitly by the caller is changed.
            for (int i = 0; i < messageObjects.length; ++i) {
                if (messageObjects[i] instanceof CtCodeElement) {
                    messageObjects[i] = RulesUtils.astToString(PelsaTecRule.this.getAnalyzer().print((CtCodeElement) messageObjects[i]));
                }
            }

            String message;
            // Both templates are formatted with the same arguments, so their placeholders must
            // match the argument order.
            final String tempDefaultMessage = String.format(this.message, messageObjects);
            if (this.extendedMessage != null) {
                String tempExtendedMessage = String.format(this.extendedMessage, messageObjects);
                // An extended message of 150 characters or less always wins. For a longer one the
                // length gap decides: extended 180 and default 140 gives 40 < 50, so extended is
                // kept; extended 180 and default 120 gives 60, so the default is used.
                if (tempExtendedMessage.length() > MAX_MESSAGE_LEN) {
                    int lenDiff = tempExtendedMessage.length() - tempDefaultMessage.length();
                    message = lenDiff < MAX_MESSAGE_LENGTH_DIFFERENCE
                            ? tempExtendedMessage
                            : tempDefaultMessage;
                } else {
                    message = tempExtendedMessage;
                }
            } else {
                message = tempDefaultMessage;
            }

            // Line breaks become spaces and carriage returns are removed, so the warning text
            // stays on a single line.
            message = message.replace('\n', ' ').replace("\r", "");
            Warning warning = new Warning(PelsaTecRule.this.getName(), message, level, position);

            // A missing CWE is stored as 0.
            warning.cwe = cwe == null ? 0 : cwe;
            warning.sastId = mergeSastId(sastId, secId);
            // The name here is the enclosing rule's name, since Pattern declares no field of that
            // name.
            warning.falseAlarm = PelsaTecRule.this.isSuppressed(pos, name);

            // Inline suppression: a comment on the warning's line containing "-" plus the warning
            // code, or a no-inspection comment for that code on the line above, marks it a false
            // alarm. The first match ends the scan, and the scan is skipped when the warning is
            // already suppressed or has no file.
            if (!warning.falseAlarm && position.file != null) {
                for (CtComment comment : PelsaTecRule.this.getModule().getComments(new File(position.file))) {
                    final SourcePosition commentPosition = comment.getPosition();
                    if (commentPosition.getLine() == position.line
                            && comment.getContent().contains("-" + warning.code)) {
                        warning.falseAlarm = true;
                        break;
                    } else if (commentPosition.getLine() == position.line - 1
                            && RulesUtils.isNoinspectionComment(comment.getContent(), warning.code)) {
                        warning.falseAlarm = true;
                        break;
                    }
                }
            }

            // False alarms are still added to the list; the flag marks them rather than dropping
            // them.
            PelsaTecRule.this.getAnalyzer().getWarnings().add(warning);
            return new WarningAdapter(warning);
        }

        @NotNull
        public WarningLevel getLevel() {
            return level;
        }
    }

    // Joins the two ids with ", ". The secId is used only when the config enables security-related
    // issues. For example, "A" and "B" with the option on give "A, B", with it off give "A", and
    // two empty ids give null.
    protected String mergeSastId(final String sastId, final String secId) {
        String result = null;

        if (StringUtils.isNotEmpty(sastId)) {
            result = sastId;
        }

        if (StringUtils.isNotEmpty(secId)) {
            if (analyzer.getConfig().securityRelatedIssues) {
                if (result != null) {
                    result += ", " + secId;
                } else {
                    result = secId;
                }
            }
        }

        return result;
    }

    // Registers itself in the rule's linked list on construction. get fetches the rule from the
    // analyzer on first use and caches it; a null result is not cached, so the lookup repeats on
    // the next call.
    protected class LinkedRule<T extends PelsaTecRule> {
        private final Class<T> clazz;
        private T result;

        LinkedRule(@NotNull Class<T> clazz) {
            this.clazz = clazz;
            PelsaTecRule.this.linked.add(this);
        }

        @NotNull
        T get() {
            if (result == null) {
                result = PelsaTecRule.this.getAnalyzer().getRule(clazz);
            }
            return result;
        }
    }

    // With a supplier, get creates and stores a default value on first access. Without one, get
    // only reads and returns null for unknown variables.
    protected class VariableInformation<T> {
        private final Map<CtVariable<?>, T> data = new HashMap<>();
        private final Supplier<T> supplier;

        VariableInformation() {
            PelsaTecRule.this.variableInformation.add(this);
            this.supplier = null;
        }

        VariableInformation(@NotNull Supplier<T> supplier) {
            PelsaTecRule.this.variableInformation.add(this);
            this.supplier = supplier;
        }

        T get(@NotNull CtVariable<?> variable) {
            if (supplier != null) {
                return data.computeIfAbsent(variable, m -> supplier.get());
            } else {
                return data.get(variable);
            }
        }

        /**
         * Reports whether the variable had no entry before the call. An entry is created only when
         * a supplier exists, so without one the method keeps returning true for the same variable.
         */
        public boolean add(@NotNull CtVariable<?> variable) {
            boolean res = !data.containsKey(variable);
            get(variable);
            return res;
        }

        void clear() {
            data.clear();
        }
    }

    // Shared sentinel key used when no current method is known, so data recorded outside any
    // executable is grouped under one entry.
    private static final CtExecutable<?> NOT_VALID_METHOD = new CtAnonymousExecutableImpl();

    protected class MethodInformation<T> {
        private final Map<CtExecutable<?>, T> data = new HashMap<>();
        private final Supplier<T> supplier;

        MethodInformation() {
            PelsaTecRule.this.methodInformation.add(this);
            this.supplier = null;
        }

        MethodInformation(@NotNull Supplier<T> supplier) {
            PelsaTecRule.this.methodInformation.add(this);
            this.supplier = supplier;
        }

        T get(@NotNull CtExecutable<?> method) {
            if (supplier != null) {
                return data.computeIfAbsent(method, m -> supplier.get());
            } else {
                return data.get(method);
            }
        }

        /**
         * getCurrentMethod is called twice; the sentinel is used whenever the data flow reports no
         * method.
         */
        private CtExecutable<?> getNotNullCurrentMethod() {
            return PelsaTecRule.this.getCurrentMethod() == null ? NOT_VALID_METHOD : PelsaTecRule.this.getCurrentMethod();
        }

        T current() {
            return this.get(getNotNullCurrentMethod());
        }

        T computeIfAbsent(@NotNull CtExecutable<?> method, @NotNull Function<CtExecutable<?>, T> fn) {
            return data.computeIfAbsent(method, fn);
        }

        /**
         * Unlike current(), this passes the current method unchanged, so a null current method
         * becomes a null HashMap key and fn receives null.
         */
        T computeIfAbsent(@NotNull Function<CtExecutable<?>, T> fn) {
            return data.computeIfAbsent(PelsaTecRule.this.getCurrentMethod(), fn);
        }

        /**
         * A null method is mapped to the sentinel before the lookup, so it is counted as a single
         * key. As with VariableInformation, nothing is stored without a supplier.
         */
        public boolean add(@Nullable CtExecutable<?> method) {
            CtExecutable<?> notNullMethod = method == null ? NOT_VALID_METHOD : method;
            boolean res = !data.containsKey(notNullMethod);
            get(notNullMethod);
            return res;
        }

        void clear() {
            data.clear();
        }
    }

    // Must be called before any method that reaches the analyzer. The asserts require class names
    // of the form "V" followed by digits, and they are checked only when assertions are enabled.
    public void init(@NotNull PelsaTecAnalyzer analyzer, final AnnotationService annotationService) {
        this.analyzer = analyzer;
        this.name = this.getClass().getSimpleName();
        this.annotationService = annotationService;
        assert !name.isEmpty();
        assert name.charAt(0) == 'V';
        assert StringUtils.isNumeric(name.substring(1));
        enabled = Utils.isRuleEnabled(getAnalyzer().getConfig(), name);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NotNull
    public PelsaTecAnalyzer getAnalyzer() {
        return analyzer;
    }

    @NotNull
    public DataFlow getDataFlow() {
        return getAnalyzer().getDataFlow();
    }

    @NotNull
    public final String getName() {
        return name;
    }

    // Checks the analyzer-wide suppressed set; the name "all" is what shouldProduceWarnings checks
    // to silence every rule.
    public boolean isSuppressed(@NotNull String name) {
        return getAnalyzer().getSuppressed().contains(name);
    }

    public boolean isSuppressed(@NotNull String... names) {
        return Stream.of(names).anyMatch(this::isSuppressed);
    }

    // First scans comments within the element's line range for text starting with "-" plus a name
    // or containing "//-" plus a name. Then it walks from the element up through its parents,
    // checking each one's suppression list against the given names.
    public boolean isSuppressed(@NotNull CtElement element, @NotNull String... names) {
        for (String name : names) {
            List<CtComment> comments = getComments(element);
            for (CtComment c : comments) {
                if (c.getContent().startsWith("-" + name) || c.getContent().contains("//-" + name)) {
                    return true;
                }
            }
        }

        while (element != null) {
            if (RulesUtils.getSuppressed(element).anyMatch(s -> ArrayUtils.contains(names, s))) {
                return true;
            }
            element = element.getParent();
        }

        return false;
    }

    // This is a substring match on the annotation's simple name, so "Null" matches both "NotNull"
    // and "Nullable".
    public boolean isAnnotated(@NotNull String name) {
        return getAnalyzer().getAnnotations().stream().anyMatch(arg ->
                arg.getAnnotationType().getSimpleName().contains(name));
    }

    public boolean isAnnotated(@NotNull String... names) {
        return Stream.of(names).anyMatch(this::isAnnotated);
    }

    protected boolean shouldProduceWarnings() {
        return enabled && !isSuppressed("all");
    }

    // Rules annotated with SecondaryRule never run directly. Other rules run when they produce
    // warnings themselves or when any linked rule does, which also forces the linked lookups.
    public boolean shouldBeExecuted() {
        if (this.getClass().isAnnotationPresent(SecondaryRule.class))
            return false;
        return shouldProduceWarnings() || linked.stream().anyMatch(it -> it.get().shouldProduceWarnings());
    }

    public boolean isEnabledInFirstIteration() {
        return false;
    }

    public boolean isEnabledInUnreachableCode() {
        return false;
    }

    // Only the per-method and per-variable maps are emptied; cached linked rules and the enabled
    // state are kept.
    public void clear() {
        methodInformation.forEach(MethodInformation::clear);
        variableInformation.forEach(VariableInformation::clear);
    }

    public boolean isInsideTestSources(@NotNull CtElement element) {
        return getModule().resolveSourceCategory(element) == SourceCategory.TEST;
    }

    // Case-insensitive match on the file name alone; for example "MyExamples.java" counts.
    // Elements without a valid position or file never match.
    public boolean isInsideExampleFile(@NotNull CtElement element) {
        SourcePosition position = element.getPosition();
        if (!position.isValidPosition()) {
            return false;
        }

        File file = position.getFile();
        if (file == null) {
            return false;
        }

        String filename = file.getName();
        return filename.toLowerCase().contains("example");
    }

    @NotNull
    public TypesCache getTypes() {
        return getDataFlow().getTypesCache();
    }

    @Nullable
    public CtVariable<?> getDeclaration(@Nullable CtVariableReference<?> var) {
        return getDataFlow().getVariablesCache().resolve(var);
    }

    @Nullable
    public CtType<?> getDeclaration(@Nullable CtTypeReference<?> var) {
        return getDataFlow().getTypesCache().resolve(var);
    }

    // Resolution failures of any kind are swallowed and reported as null, the same as a null
    // reference.
    @Nullable
    public CtExecutable<?> getDeclaration(@Nullable CtExecutableReference<?> var) {
        try {
            return var == null ? null : var.getDeclaration();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public CtType<?> getType(@Nullable CtExpression<?> exp) {
        return getDataFlow().getTypesCache().resolve(RulesUtils.getType(exp));
    }

    public void enter(CtElement e) { }

    public void exit(CtElement e) { }

    @NotNull
    public Annotation getTypeAnnotation(@Nullable CtExpression<?> exp) {
        return getDataFlow().getSafeTypeAnnotation(exp);
    }

    // Returns the type cache's empty annotation instead of null when the data flow has no
    // annotation for the call.
    @NotNull
    public Annotation getMethodAnnotation(@NotNull CtAbstractInvocation<?> invocation) {
        MethodAnnotation res = getDataFlow().getMethodAnnotation(invocation);
        return res == null ? getTypes().getEmptyAnnotation() : res.getAnnotation();
    }

    @NotNull
    public Annotation getMethodAnnotation(@NotNull CtExecutableReferenceExpression<?, ?> invocation) {
        MethodAnnotation res = getDataFlow().getMethodAnnotation(invocation);
        return res == null ? getTypes().getEmptyAnnotation() : res.getAnnotation();
    }

    @NotNull
    public Value getValue(@Nullable CtElement e) {
        return getDataFlow().getValue(e);
    }

    // Returns comments from the element's first through last line, or an empty list when the
    // position is invalid.
    @NotNull
    public List<CtComment> getComments(@NotNull CtElement element) {
        SourcePosition position = element.getPosition();
        return position.isValidPosition()
                ? getModule().getComments(position.getFile(), position.getLine(), position.getEndLine())
                : Collections.emptyList();
    }

    public boolean isConstantExpression(@Nullable CtExpression<?> expression) {
        return RulesUtils.isConstantExpression(getDataFlow().getVariablesCache(), expression);
    }

    @Nullable
    CtExecutable<?> getCurrentMethod() {
        return getDataFlow().getCurrentMethod();
    }

    @NotNull
    protected com.pelsatec.dataflow.java.DataFlow getJavaDataFlow() {
        return getAnalyzer().getJavaDataFlow();
    }

    protected boolean hasAnnotation(@NotNull final CtElement element,
                                    @NotNull final com.pelsatec.annotation.Annotation annotation) {
        return annotationService.getAnnotations(element).contains(annotation);
    }

    protected boolean hasMethodFieldAnnotation(@NotNull final CtInvocation<?> inv,
                                               @NotNull final CtFieldReference<?> fieldReference,
                                               final FlagAnnotation flagAnnotation) {
        // Unresolved methods give a null declaration and count as having no field contract. The
        // annotation must equal the flag and name exactly this field.
        final CtExecutable<?> executable = inv.getExecutable().getDeclaration();
        if (executable == null) {
            return false;
        }
        final Annotations annotations = annotationService.getAnnotations(executable);
        return annotations.getCustomAnnotations().stream()
                .filter(FieldContractAnnotation.class::isInstance)
                .map(FieldContractAnnotation.class::cast)
                .filter(ann -> ann.getAnnotation().equals(flagAnnotation))
                .anyMatch(ann -> ann.getField().equals(fieldReference));
    }

    @NotNull
    ConstraintSolver constraints() {
        return getDataFlow().constraints();
    }

    public void visitCtLoop(CtLoop loop) { }

    // Final with an empty body, so subclasses cannot react to method declarations through this
    // hook.
    public final <T> void visitCtMethod(CtMethod<T> m) { }

    // All four loop kinds funnel into visitCtLoop, so a subclass can override that one method to
    // handle every loop.
    public void visitCtFor(CtFor forLoop) {
        visitCtLoop(forLoop);
    }

    public void visitCtWhile(CtWhile whileLoop) {
        visitCtLoop(whileLoop);
    }

    public void visitCtForEach(CtForEach foreach) {
        visitCtLoop(foreach);
    }

    public void visitCtDo(CtDo doLoop) {
        visitCtLoop(doLoop);
    }

    // Walks the index array from last to first and adds a source position for each expression that
    // resolves; a null array adds nothing.
    public void addInterproceduralPositions(@NotNull WarningAdapter warning, IndexArray array) {
        if (array == null) return;
        for (int i = array.size() - 1; i >= 0; --i) {
            CtElement e = getDataFlow().getExpressionByIndex(array.get(i));
            if (e != null) {
                warning.addSourcePosition(e, getModule());
            }
        }
    }

    public void visitContractFailure(
            @NotNull CtAbstractInvocation<?> invocation, @NotNull Context context,
            @NotNull Annotation annotation, @NotNull Constraint constraint,
            @NotNull Stream<Map.Entry<Integer, CtElement>> usedArguments, @NotNull Result result) { }

    // Stops early when the call has no method annotation or context, when the contract result is
    // Ok, or when no contract type is known.
    public void scanContractFailures(@NotNull CtAbstractInvocation<?> invocation) {
        MethodAnnotation annotation = getDataFlow().getMethodAnnotation(invocation);
        if (annotation == null) return;
        JavaContext context = annotation.getContext();
        if (context == null) return;

        Result res = context.getContractResult();
        if (res == Result.Ok) {
            return;
        }

        Optional<Constraint> contractType = context.getContractType();
        if (!contractType.isPresent()) { return; }

        // Indices run from 0 up to and including the argument count, so two arguments give 0, 1
        // and 2. Only those marked used are kept, each paired with the expression resolved from
        // its tree index, which may be null. The stream is lazy and can be consumed only once by
        // the hook.
        Stream<Map.Entry<Integer, CtElement>> usedArguments = IntStream.range(0, invocation.getArguments().size() + 1)
                .filter(i -> context.getArgument(i).getUsed())
                .mapToObj(i -> Pair.of(
                        i,
                        getDataFlow().getExpressionByIndex(context.getArgument(i).getTree())
                ));
        visitContractFailure(
                invocation,
                context,
                annotation.getAnnotation(),
                contractType.get(),
                usedArguments,
                res
        );
    }

    // An override of either invocation visitor that does not call super skips contract-failure
    // scanning for that call.
    public <T> void visitCtInvocation(CtInvocation<T> inv) {
        scanContractFailures(inv);
    }

    public <T> void visitCtConstructorCall(CtConstructorCall<T> inv) {
        scanContractFailures(inv);
    }
}

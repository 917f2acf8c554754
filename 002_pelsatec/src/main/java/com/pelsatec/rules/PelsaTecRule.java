/*
 * Base class for analysis rules that visit a Spoon syntax tree and record warnings with the
 * analyzer. `init` must run first: it binds the analyzer and annotation service, takes the rule
 * name from the class name and reads whether the rule is enabled from the config. Subclasses
 * describe warnings with `PatternBuilder`, then call `Pattern.add` on an element, which formats
 * the message, checks suppression comments and stores the warning. Per-method and per-variable
 * caches and linked-rule handles register themselves in the rule's lists when built, and `clear`
 * empties the caches. Every loop kind is routed to `visitCtLoop`, and every invocation or
 * constructor call is routed through `scanContractFailures` to the `visitContractFailure` hook.
 */
package com.pelsatec.rules;

import com.pelsatec.Utils;
import com.pelsatec.annotation.AnnotationService;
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
import java.util.function.Predicate;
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

public abstract class PelsaTecRule extends CtAbstractVisitor {
  /**
   * Stays false until `init` reads the config; `setEnabled` can override it afterwards.
   */
  private boolean enabled = false;
  private String name;
  private PelsaTecAnalyzer analyzer;
  protected AnnotationService annotationService;
  /**
   * Filled by the constructors of the inner classes below, so any such helper built as a field of
   * a rule is registered here automatically.
   */
  private final List<LinkedRule<?>> linked = new ArrayList<>();
  private final List<MethodInformation<?>> methodInformation = new ArrayList<>();
  private final List<VariableInformation<?>> variableInformation = new ArrayList<>();

  @NotNull
  protected com.pelsatec.projects.Module getModule() {
    // Throws NullPointerException when the analyzer has no module, so this needs `init` to have
    // run and a module to be loaded.
    return Objects.requireNonNull(getAnalyzer().getModule());
  }

  /**
   * Mutable builder: `build` copies the current values into a new `Pattern`, so one builder can be
   * reused, changing only the message between builds.
   */
  protected class PatternBuilder {
    private String message;
    private String extendedMessage;
    private WarningLevel level = WarningLevel.LEVEL_1;
    private Integer cwe;
    private String sastId;
    private String secId;

    @NotNull
    public PatternBuilder setMessage(@NotNull String message) {
      // These checks run only with assertions enabled; the text is later used as a `String.format`
      // pattern.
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
      // Only the message is required; the extended message, CWE and ids may stay null.
      if (message == null) {
        throw new IllegalStateException("No message specified");
      }
      return new Pattern(message, extendedMessage, level, cwe, sastId, secId);
    }
  }

  protected class Pattern {
    /**
     * The extended message is used when it is at most 150 characters, or when it is fewer than 50
     * characters longer than the default one.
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
      final WarningPosition position = RulesUtils.getPosition(pos, getModule());

      if (position == WarningPosition.INVALID_POSITION || !shouldProduceWarnings()) {
        return WarningAdapter.INVALID_WARNING;
      }

      for (int i = 0; i < messageObjects.length; i++) {
          if (!(messageObjects[i] instanceof CtCodeElement)) {
              continue;
          }
          messageObjects[i] = RulesUtils.astToString(getAnalyzer().print((CtCodeElement) messageObjects[i]));
      }

      String message;

      var tempDefaultMessage = String.format(this.message, messageObjects);

      // Business logic that uses the extended message only if
      // it doesn't have too big differences from the default message
      if (extendedMessage != null) {
        var tempExtendedMessage = String.format(extendedMessage, messageObjects);

        // Example: default 100 and extended 140 characters gives extended; default 140 and
        // extended 180 (difference 40) gives extended; default 100 and extended 200 (difference
        // 100) gives default.
        if (tempExtendedMessage.length() <= MAX_MESSAGE_LEN)  {
          message = tempExtendedMessage;
        } else {
          message = tempExtendedMessage.length() - tempDefaultMessage.length() < MAX_MESSAGE_LENGTH_DIFFERENCE
                    ? tempExtendedMessage
                    : tempDefaultMessage;
        }
      } else {
        message = tempDefaultMessage;
      }

      // Keeps the message on one line.
      message = message.replace('\n', ' ').replace("\r", "");

      final Warning warning = new Warning(getName(), message, level, position);
      // A missing CWE is stored as 0.
      warning.cwe = cwe == null ? 0 : cwe;
      warning.sastId = mergeSastId(sastId, secId);

      // Checks comments on the element's own lines and suppression markers on the element and all
      // its parents.
      warning.falseAlarm = isSuppressed(pos, name);
      if (!warning.falseAlarm && position.file != null) {
        for (CtComment c : getModule().getComments(new File(position.file))) {
          SourcePosition cp = c.getPosition();
          if (cp.getLine() == position.line && c.getContent().contains("-" + warning.code)) {
            warning.falseAlarm = true;
            break;
          }

          if (cp.getLine() == position.line - 1 && RulesUtils.isNoinspectionComment(c.getContent(), warning.code)) {
            warning.falseAlarm = true;
            break;
          }
        }
      }

      // False alarms are still stored, only flagged.
      getAnalyzer().getWarnings().add(warning);
      return new WarningAdapter(warning);
    }

    @NotNull
    public WarningLevel getLevel() {
      return level;
    }
  }

  /**
   * Example: "A" and "B" give "A, B" when security-related issues are enabled in the config and
   * "A" otherwise; two empty ids give null. Reads `analyzer` directly, so `init` must have run.
   */
  protected String mergeSastId(String sastId, String secId) {
    String result = null;

    if (StringUtils.isNotEmpty(sastId)) {
      result = sastId;
    }
    if (StringUtils.isNotEmpty(secId) && analyzer.getConfig().securityRelatedIssues) {
      if (result != null) {
        result = result + ", " + secId;
      } else {
        result = secId;
      }
    }
    return result;
  }

  /**
   * Handle to another rule instance, registered in `linked` on construction and resolved lazily
   * from the analyzer on first `get`; a null result is looked up again on the next call.
   */
  protected class LinkedRule<T extends PelsaTecRule> {
    private final Class<T> clazz;
    private T result;

    LinkedRule(@NotNull Class<T> clazz) {
      this.clazz = clazz;
      linked.add(this);
    }

    @NotNull
    T get() {
      if (result == null) {
        result = getAnalyzer().getRule(clazz);
      }
      return result;
    }
  }

  /**
   * Map from variable declarations to per-rule data. With a supplier, `get` creates and stores a
   * value for an unknown variable; without one it returns null and stores nothing.
   */
  protected class VariableInformation<T> {
    private final Map<CtVariable<?>, T> data;
    private final Supplier<T> supplier;

    VariableInformation() {
      data = new HashMap<>();
      variableInformation.add(this);
      supplier = null;
    }

    VariableInformation(@NotNull Supplier<T> supplier) {
      data = new HashMap<>();
      variableInformation.add(this);
      this.supplier = supplier;
    }

    T get(@NotNull CtVariable<?> variable) {
      if (supplier != null) {
        return data.computeIfAbsent(variable, m -> supplier.get());
      }

      return data.get(variable);
    }

    /**
     * Returns true when the variable had no entry before; an entry is created only when a supplier
     * is set.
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

  /**
   * Sentinel key used by `current` and `add` when there is no current method, so data gathered
   * outside any method shares this one entry.
   */
  private static final CtExecutable<?> NOT_VALID_METHOD = new CtAnonymousExecutableImpl();
  /**
   * Same per-method cache scheme as VariableInformation, keyed by executables and emptied by the
   * rule's `clear`.
   */
  protected class MethodInformation<T> {
    private final Map<CtExecutable<?>, T> data;
    private final Supplier<T> supplier;

    MethodInformation() {
      data = new HashMap<>();
      methodInformation.add(this);
      supplier = null;
    }

    MethodInformation(@NotNull Supplier<T> supplier) {
      data = new HashMap<>();
      methodInformation.add(this);
      this.supplier = supplier;
    }

    T get(@NotNull CtExecutable<?> method) {
      if (supplier != null) {
        return data.computeIfAbsent(method, m -> supplier.get());
      } else {
        return data.get(method);
      }
    }

    private CtExecutable<?> getNotNullCurrentMethod() {
      return getCurrentMethod() == null ? NOT_VALID_METHOD : getCurrentMethod();
    }

    T current() {
      return get(getNotNullCurrentMethod());
    }

    T computeIfAbsent(@NotNull CtExecutable<?> method, @NotNull Function<CtExecutable<?>, T> fn) {
      return data.computeIfAbsent(method, fn);
    }

    /**
     * Uses the current method as is, so with no current method the value is stored under a null
     * key, separate from the sentinel entry used by `current`.
     */
    T computeIfAbsent(@NotNull Function<CtExecutable<?>, T> fn) {
      return data.computeIfAbsent(getCurrentMethod(), fn);
    }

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


  /**
   * The class name must be 'V' followed by digits, for example V5301; those assertions only run
   * with assertions enabled.
   */
  public void init(@NotNull PelsaTecAnalyzer analyzer, AnnotationService annotationService) {
    this.analyzer = analyzer;
    this.name = getClass().getSimpleName();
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

  public boolean isSuppressed(@NotNull String name) {
    return getAnalyzer().getSuppressed().contains(name);
  }

  /**
   * True when any of the names is in the analyzer's suppressed set.
   */
  public boolean isSuppressed(@NotNull String... names) {
    return Stream.of(names).anyMatch(this::isSuppressed);
  }

  /**
   * First checks comments on the element's lines for a text starting with "-name" or containing
   * "//-name", then walks up the parent chain looking for any of the names among each element's
   * suppression markers.
   */
  public boolean isSuppressed(@NotNull CtElement element, @NotNull String... names) {
    for (String name : names) {
      final List<CtComment> comments = getComments(element);

      for (CtComment c : comments) {
        if (c.getContent().startsWith("-" + name) || c.getContent().contains("//-" + name)) {
          return true;
        }
      }
    }

    while(element != null) {
      if (RulesUtils.getSuppressed(element).anyMatch(s -> ArrayUtils.contains(names, s)))
        return true;
      element = element.getParent();
    }

    return false;
  }

  /**
   * Matches by substring of the annotation's simple name, so "Null" matches both NotNull and
   * Nullable.
   */
  public boolean isAnnotated(@NotNull String name) {
    return getAnalyzer().getAnnotations().stream()
            .anyMatch(arg -> arg.getAnnotationType().getSimpleName().contains(name));
  }

  public boolean isAnnotated(@NotNull String... names) {
    return Stream.of(names).anyMatch(this::isAnnotated);
  }

  /**
   * Suppressing "all" silences every rule, whatever its own name.
   */
  protected boolean shouldProduceWarnings() {
    return enabled && !isSuppressed("all");
  }

  /**
   * Rules marked SecondaryRule are never run through this check. Other rules run when they report
   * themselves or when any linked rule would report, even if this rule is disabled.
   */
  public boolean shouldBeExecuted() {
    if (getClass().isAnnotationPresent(SecondaryRule.class)) {
      return false;
    }
    return shouldProduceWarnings() || linked.stream().anyMatch(it -> it.get().shouldProduceWarnings());
  }

  public boolean isEnabledInFirstIteration() {
    return false;
  }

  public boolean isEnabledInUnreachableCode() {
    return false;
  }

  /**
   * Only the registered method and variable caches are emptied; resolved linked rules are kept.
   */
  public void clear() {
    methodInformation.forEach(MethodInformation::clear);
    variableInformation.forEach(VariableInformation::clear);
  }

  public boolean isInsideTestSources(@NotNull CtElement element) {
    return getModule().resolveSourceCategory(element) == SourceCategory.TEST;
  }

  /**
   * Only elements under test sources qualify; the nearest enclosing type counts as a test class
   * when any method from its `getMethods` has an annotation whose simple name is exactly "Test".
   */
  public boolean isInsideTestClass(@NotNull CtElement element) {
    if (!isInsideTestSources(element)) {
      return false;
    }

    // find the first class that contains our element
    final CtType<?> type = element.getParent(CtType.class);
    if (type == null) {
      return false;
    }

    // check if test methods declared inside this type
    return type.getMethods()
            .stream()
            .flatMap(it -> it.getAnnotations().stream())
            .map(it -> it.getType().getSimpleName())
            .anyMatch(Predicate.isEqual("Test"));
  }

  public boolean isInsideTestCase(@NotNull CtElement element) {
    if (!isInsideTestSources(element)) {
      return false;
    }

    // find the first executable that contains our element
    final CtExecutable<?> executable = element.getParent(CtExecutable.class);
    if (executable == null) {
      return false;
    }

    return executable.getAnnotations()
            .stream()
            .map(annotation -> annotation.getType().getSimpleName())
            .anyMatch(Predicate.isEqual("Test"));
  }

  public boolean isInsideExampleFile(@NotNull CtExpression<?> expression) {
    SourcePosition position = expression.getPosition();
    if (!position.isValidPosition()) {
      return false;
    }

    File file = position.getFile();
    if (file == null) {
      return false;
    }

    String filename = file.getName();
    // Only the file name is checked, case-insensitively; directory names do not count.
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

  @Nullable
  public CtExecutable<?> getDeclaration(@Nullable CtExecutableReference<?> var) {
    // Any exception while resolving the declaration is swallowed and gives null.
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

  /**
   * Hooks with empty bodies, for subclasses to override.
   */
  public void enter(final CtElement e) { }
  public void exit(final CtElement e) { }

  @NotNull
  public Annotation getTypeAnnotation(@Nullable CtExpression<?> exp) {
    return getDataFlow().getSafeTypeAnnotation(exp);
  }

  @NotNull
  public Annotation getMethodAnnotation(@NotNull CtAbstractInvocation<?> invocation) {
    MethodAnnotation res = getDataFlow().getMethodAnnotation(invocation);
    // A missing method annotation gives the shared empty annotation, so callers never see null.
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

  @NotNull
  public List<CtComment> getComments(@NotNull CtElement element) {
    SourcePosition position = element.getPosition();
    if (position.isValidPosition()) {
      // Comments anywhere from the element's first to its last line; an invalid position gives an
      // empty list.
      return getModule().getComments(position.getFile(), position.getLine(), position.getEndLine());
    }
    return Collections.emptyList();
  }

  public boolean isConstantExpression(@Nullable CtExpression<?> expression) {
    return RulesUtils.isConstantExpression(getDataFlow().getVariablesCache(), expression);
  }

  @Nullable
  CtExecutable<?> getCurrentMethod() {
    return getDataFlow().getCurrentMethod();
  }

  @Nullable
  protected com.pelsatec.dataflow.java.DataFlow getJavaDataFlow() {
    return getAnalyzer().getJavaDataFlow();
  }

  protected boolean hasAnnotation(@NotNull CtElement element, @NotNull com.pelsatec.annotation.Annotation annotation) {
    return annotationService.getAnnotations(element).contains(annotation);
  }

  protected boolean hasMethodFieldAnnotation(@NotNull CtInvocation<?> inv, @NotNull CtFieldReference<?> fieldReference, FlagAnnotation flagAnnotation) {
    final var executable = inv.getExecutable().getDeclaration();
    if (executable == null) {
      return false;
    }

    final var annotations = annotationService.getAnnotations(executable);
    return annotations.getCustomAnnotations()
            .stream()
            .filter(FieldContractAnnotation.class::isInstance)
            .map(FieldContractAnnotation.class::cast)
            .filter(ann -> ann.getAnnotation().equals(flagAnnotation))
            .anyMatch(ann -> ann.getField().equals(fieldReference));
  }

  @NotNull ConstraintSolver constraints() {
    return getDataFlow().constraints();
  }

  public void visitCtLoop(final CtLoop loop) { }

  /**
   * Final and empty, so subclasses cannot hook method declarations through this visitor method.
   */
  public final <T> void visitCtMethod(final CtMethod<T> m) { }

  @Override
  public void visitCtFor(final CtFor forLoop) {
    // Each loop kind below is forwarded to `visitCtLoop`, so a rule that treats all loops alike
    // overrides one method.
    visitCtLoop(forLoop);
  }

  @Override
  public void visitCtWhile(final CtWhile whileLoop) {
    visitCtLoop(whileLoop);
  }

  @Override
  public void visitCtForEach(final CtForEach foreach) {
    visitCtLoop(foreach);
  }

  @Override
  public void visitCtDo(final CtDo doLoop) {
    visitCtLoop(doLoop);
  }

  public void addInterproceduralPositions(@NotNull WarningAdapter warning, final IndexArray array) {
    if (array == null) {
      return;
    }
    // Adds positions from the last index to the first, skipping indices that map to no expression;
    // a null array adds nothing.
    for(int i = array.size() - 1; i >= 0; i--) {
      CtElement e = getDataFlow().getExpressionByIndex(array.get(i));
      if (e != null)
        warning.addSourcePosition(e, getModule());
    }
  }

  public void visitContractFailure(@NotNull CtAbstractInvocation<?> invocation,
                                   @NotNull Context context,
                                   @NotNull Annotation annotation,
                                   @NotNull Constraint constraint,
                                   @NotNull Stream<Map.Entry<Integer, CtElement>> usedArguments,
                                   @NotNull Result result) {
  }

  /**
   * Returns early when the invocation has no method annotation, no context, an Ok contract result
   * or no constraint type; otherwise reports the failure to `visitContractFailure`.
   */
  public void scanContractFailures(@NotNull CtAbstractInvocation<?> invocation) {
    final MethodAnnotation annotation = getDataFlow().getMethodAnnotation(invocation);
    if (annotation == null) {
      return;
    }
    final JavaContext context = annotation.getContext();
    if (context == null) {
      return;
    }

    final Result res = context.getContractResult();
    if (res == Result.Ok) {
      // there was no contract failure
      return;
    }

    final Optional<Constraint> contractType = context.getContractType();
    if (!contractType.isPresent()) {
      return;
    }

    final var constraint = contractType.get();
    // Covers one more index than there are arguments, for example 0 to 2 for two arguments,
    // keeping those the context marks as used. The stream is lazy, so the context is read only
    // when the hook consumes it, and it can be consumed once.
    final Stream<Map.Entry<Integer, CtElement>> usedArguments =
        IntStream.range(0, invocation.getArguments().size() + 1)
        .filter(i -> context.getArgument(i).getUsed())
        .mapToObj(i ->
                  Pair.of(i, getDataFlow().getExpressionByIndex(context.getArgument(i).getTree())));
    visitContractFailure(invocation, context, annotation.getAnnotation(),
                         constraint, usedArguments, res);
  }

  @Override
  public <T> void visitCtInvocation(final CtInvocation<T> inv) {
    // A subclass overriding this or `visitCtConstructorCall` without calling super skips
    // contract-failure scanning for that call.
    scanContractFailures(inv);
  }

  @Override
  public <T> void visitCtConstructorCall(final CtConstructorCall<T> inv) {
    scanContractFailures(inv);
  }
}

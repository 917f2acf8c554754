/*
 * Warns when two arguments of a call look swapped against the declared parameter names, as in
 * calling `f(b, a)` for a method declared `f(a, b)`. visitCtInvocation resolves the callee's
 * declaration and skips callees or enclosing classes whose names contain listed words. It then
 * maps parameters to names, dropping start/begin/end-like ones, and arguments to variable names,
 * and it collects index pairs where each argument carries the other position's parameter name.
 * Exactly one such pair whose two arguments get the same type is reported. A callee that was
 * earlier recorded in normalInvocations with no swap is not reported.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtNamedElement;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

public class V6029 extends PelsaTecRule {

  private final Pattern rule = new PatternBuilder()
    .setMessage("Possible incorrect order of arguments passed to method.")
    .setExtendedMessage("Possible incorrect order of arguments passed to method: '%s', '%s'.")
    .setLevel(WarningLevel.LEVEL_2)
    .setCwe(683)
    .build();

  /**
   * A parameter is treated as nameless if its name contains one of these words, or starts with it
   * ignoring case: `startIndex` and `rangeEnd` match, `restart` does not.
   */
  private static final String[] IGNORED_PARAMETERS = {"Start", "Begin", "End"};
  /**
   * These are matched case-sensitively as substrings of the callee's name, so `isEqualTo` is
   * skipped but `equals` is still checked.
   */
  private static final String[] IGNORED_METHODS = {"Equal", "Some", "Compare", "Sum", "Less", "Greater", "Cross",
    "Dot", "Swap", "Exchange", "Inverse", "Invert", "Min", "Max", "Compatible", "Format"};
  /**
   * Matched as substrings of the declaring type's simple name, both for the callee and for the
   * method that contains the call.
   */
  private static final String[] IGNORED_CLASSES = {"Reverse", "Transpose"};

  /**
   * Holds callees already seen called with no swapped arguments, taken from the set that current()
   * returns.
   */
  private final MethodInformation<Set<CtExecutable<?>>> normalInvocations = new MethodInformation<>(HashSet::new);

  /**
   * A null result can never equal an argument name, so such a parameter never takes part in a
   * swap.
   */
  private String excludeParameter(final String name) {
    if (Stream.of(IGNORED_PARAMETERS).anyMatch(e -> name.contains(e) || name.toLowerCase().startsWith(e.toLowerCase()))) {
      return null;
    }
    return name;
  }

  @Nullable
  private String getExpressionName(final CtExpression<?> expression) {
    if (expression instanceof CtVariableAccess) {
      return ((CtVariableAccess<?>) expression).getVariable().getSimpleName();
    }
    return null;
  }

  @Override
  public <T> void visitCtInvocation(final CtInvocation<T> invocation) {

    // A swap needs at least two arguments, and calls made outside any method are ignored.
    if (invocation.getArguments().size() < 2
      || invocation.getExecutable() == null
      || getCurrentMethod() == null) {
      return;
    }

    CtExecutable<?> executable = invocation.getExecutable().getDeclaration();
    // Calls whose declaration cannot be resolved are skipped.
    if (executable == null) {
      return;
    }

    if (Stream.of(IGNORED_METHODS).anyMatch(executable.getSimpleName()::contains)
      || isIgnoredClass(executable)
      || isIgnoredClass(getCurrentMethod())) {
      return;
    }

    List<String> parameters = Optional.of(executable).map(CtExecutable::getParameters).orElse(Collections.emptyList())
      .stream()
      .map(CtNamedElement::getSimpleName)
      .map(this::excludeParameter)
      .collect(Collectors.toList());

    List<String> arguments = invocation.getArguments().stream()
      .map(this::getExpressionName)
      .collect(Collectors.toList());

    // A size mismatch, such as a varargs call, is skipped; this also keeps the index lookups below
    // in range.
    if (parameters.size() != invocation.getArguments().size()) {
      return;
    }

    List<Pair<Integer, Integer>> misplacedArgs = new ArrayList<>();
    // Trace for parameters [a, b] and arguments [b, a]: at i=0, j=1, parameter "a" equals argument
    // 1 "a", and parameter "b" equals argument 0 "b", so (0, 1) is recorded.
    for (int i = 0, n = parameters.size(); i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        if (i == j) {
          continue;
        }
        String formal = parameters.get(i);
        String actual = arguments.get(j);
        if (formal != null && formal.equals(actual)) {
          formal = parameters.get(j);
          actual = arguments.get(i);
          if (formal != null && formal.equals(actual)) {
            misplacedArgs.add(new ImmutablePair<>(i, j));
          }
        }
      }
    }

    // With no swaps the callee is recorded as normal; with two or more swaps the call is dropped
    // without being recorded.
    if (misplacedArgs.size() != 1) {
      if (misplacedArgs.isEmpty()) {
        normalInvocations.current().add(executable);
      }
      return;
    }

    // Order matters: a suspicious call that follows a normal call to the same callee is
    // suppressed, but one that precedes it is still reported.
    if (normalInvocations.current().contains(executable)) {
      return;
    }

    final CtExpression<?> first = invocation.getArguments().get(misplacedArgs.get(0).getLeft());
    final CtExpression<?> second = invocation.getArguments().get(misplacedArgs.get(0).getRight());

    // The two types are compared by reference, so the warning needs getType to return the same
    // object for both arguments.
    if (getType(first) != getType(second)) {
      return;
    }

    // The warning sits on the first argument, the message shows both arguments, and the second
    // argument is added as an extra position.
    rule.add(first, first, second)
      .addSourcePosition(second, getModule());
  }
  
  /**
   * Returns false for null and for constructors, since only CtMethod instances are checked.
   */
  private boolean isIgnoredClass(@Nullable final CtExecutable<?> executable) {
    return Optional.ofNullable(executable)
      .filter(CtMethod.class::isInstance)
      .map(CtExecutable::getReference)
      .map(CtExecutableReference::getDeclaringType)
      .map(CtTypeReference::getSimpleName)
      .map(name -> Stream.of(IGNORED_CLASSES).anyMatch(name::contains))
      .orElse(false);
  }

}

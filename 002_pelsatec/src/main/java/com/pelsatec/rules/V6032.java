/*
 * Finds pairs of methods in one class whose bodies are equivalent. visitCtClass pairs every
 * candidate returned by getClassMethods, which drops bodiless, empty, deprecated and trivially
 * short methods. It then filters the pairs by name, by annotations and body equality, and by
 * whether either method can be overridden. Each Pair precomputes its split name words and whether
 * the two names are opposites or nearly alike, and these set the warning level. A shared identity
 * map counts the pairs each method has reached, so a method that already appeared in an earlier
 * pair suppresses later ones.
 */
package com.pelsatec.rules;

import com.google.common.collect.ImmutableSet;
import com.pelsatec.warnings.WarningLevel;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import spoon.reflect.code.CtAssert;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtThrow;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtMethod;

public class V6032 extends PelsaTecRule {

  private final Pattern rule = new PatternBuilder()
      .setMessage("It is odd that the body of method is fully equivalent to the body of another method.")
      .setExtendedMessage("It is odd that the body of method '%s' is fully equivalent to the body of another method '%s'.")
      .setLevel(WarningLevel.LEVEL_2)
      .build();

  /**
   * Pairs whose names differ by words from one row, such as `count` and `size`, are never
   * compared.
   */
  private static final String[][] EXCLUDE_PAIRS = {
      {"count", "size", "length"}
  };

  /**
   * If one name has a word from a row and the other name has a different word from the same row,
   * the pair counts as antagonists; its level is raised, and it is reported even when the methods
   * can be overridden.
   */
  private static final String[][] ANTAGONISTS = {
      {"x", "y", "z"},
      {"u", "v"},
      {"dx", "dy", "dz"},
      {"left", "right"},
      {"up", "down", "left", "right", "top", "bottom", "height", "width", "depth", "x", "y"},
      {"push", "pop"},
      {"delete", "insert"},
      {"remove", "add", "sub"},
      {"remove", "add", "subtract"},
      {"min", "max"},
      {"mul", "div"},
      {"hi", "lo"},
      {"high", "low"},
      {"begin", "end"},
      {"start", "finish", "stop"},
      {"open", "close"},
      {"read", "write"},
      {"reader", "writer"},
      {"get", "set"},
      {"first", "second", "last"},
      {"yes", "no"},
      {"from", "to"},
      {"save", "cancel", "apply", "ok"},
      {"next", "prev"},
      {"next", "previous"},
      {"lock", "unlock"},
      {"lower", "upper"},
      {"create", "destroy"},
      {"increment", "decrement"},
      {"old", "new"},
      {"show", "hide"},
      {"suspend", "resume", "pause"},
      {"minus", "plus"},
      {"0", "1", "2"}
  };

  /**
   * Checked against getMethodName after the prefix is removed, so `isEmpty` and `getZero` are
   * excluded as well.
   */
  private static final Set<String> EXCLUDE_NAMES = ImmutableSet.of("zero", "empty", "toString", "hashCode");

  private static final List<String> REMOVE_PREFIXES = Arrays.asList("is", "get", "set");

  /**
   * Built by StreamEx.ofPairs for each unordered pair of candidates; the name words come from
   * RulesUtils.splitName.
   */
  private static class Pair {

    public final CtMethod<?> left;
    public final CtMethod<?> right;
    public final List<String> leftName;
    public final List<String> rightName;
    public final boolean areAntagonists;
    public final boolean haveSimilarNames;

    Pair(CtMethod<?> l, CtMethod<?> r) {
      this.left = l;
      this.right = r;
      this.leftName = RulesUtils.splitName(left.getSimpleName());
      this.rightName = RulesUtils.splitName(right.getSimpleName());
      this.areAntagonists = containsNamePair(leftName, rightName, ANTAGONISTS);
      this.haveSimilarNames = oneWordDiffers() || areGettersOrSetters();
    }

    /**
     * True when both names have more than one word and share a first word of is, get or set, for
     * example [get, width] and [get, height].
     */
    private boolean areGettersOrSetters() {
      return leftName.size() > 1 && rightName.size() > 1
          && leftName.get(0).equals(rightName.get(0))
          && REMOVE_PREFIXES.contains(leftName.get(0));
    }

    /**
     * Needs equal word counts above one and exactly one position differing, ignoring case, for
     * example [read, int] and [read, long].
     */
    private boolean oneWordDiffers() {
      return leftName.size() == rightName.size() && leftName.size() > 1
          && StreamEx.of(leftName).zipWith(rightName.stream())
          .filterKeyValue((a, b) -> !a.equalsIgnoreCase(b))
          .count() == 1L;
    }

  }

  private static class MethodWithMethodBody {

    private final CtMethod<?> method;

    private final CtBlock<?> body;

    MethodWithMethodBody(CtMethod<?> method, CtBlock<?> body) {
      this.method = method;
      this.body = body;
    }

  }

  @Override
  public <T> void visitCtClass(CtClass<T> ctClass) {

    // Only methods that take part in exactly one equal pair are reported
    Map<CtMethod<?>, Integer> duplicates = new IdentityHashMap<>();
    // ofPairs joins each method with every later one. count sits after the equality and
    // overridability filters, so only pairs that really match raise the counters.
    StreamEx.ofPairs(getClassMethods(ctClass), Pair::new)
        .filter(p -> !containsNamePair(p.leftName, p.rightName, EXCLUDE_PAIRS))
        .filter(p -> !getMethodName(p.left).equals(getMethodName(p.right)))
        .filter(this::areMethodsEquals)
        .filter(p -> p.areAntagonists || !(isVirtual(p.left) || isVirtual(p.right)))
        .filter(p -> count(duplicates, p))
        .filter(p -> duplicates.get(p.left) + duplicates.get(p.right) == 2)
        .forEach(this::add);
  }

  private <T> List<CtMethod<?>> getClassMethods(CtClass<T> ctClass){

    List<MethodWithMethodBody> methodsToMethodsBodies =
        ctClass.getTypeMembers().stream().filter(CtMethod.class::isInstance)
            .map(m -> (CtMethod<?>) m)
            .map(m -> new MethodWithMethodBody(m, m.getBody()))
            .collect(Collectors.toList());

    // Exclude really short methods
    return methodsToMethodsBodies.stream()
        .filter(m -> m.body != null)
        .filter(m -> !m.body.getStatements().isEmpty())
        .filter(m -> !isReturnLiteralOrThis(m.body))
        .filter(m -> !isAssertBody(m.body))
        .filter(m -> !isThrowBody(m.body))
        .filter(m -> !isCallingAnotherMethod(m.body))
        .filter(m -> !EXCLUDE_NAMES.contains(getMethodName(m.method)))
        .filter(m -> !RulesUtils.isAnnotated(m.method, "java.lang.Deprecated"))
        .map(m -> m.method)
        .collect(Collectors.toList());
  }

  /**
   * Both compute calls always run, so a rejected pair still raises both counters. For pairs (A,B)
   * then (A,C), the first gives A=1, B=1 and passes, and the second gives A=2 and is dropped; A–B
   * has already been reported.
   */
  private boolean count(Map<CtMethod<?>, Integer> duplicates, Pair pair) {
    boolean l = duplicates.compute(pair.left, (m, old) -> old == null ? 1 : old + 1) <= 1;
    boolean r = duplicates.compute(pair.right, (m, old) -> old == null ? 1 : old + 1) <= 1;
    return l && r;
  }

  private void add(Pair p) {
    // The level is raised for antagonists, kept for similar names and lowered otherwise.
    this.rule.add(p.left, p.left.getSimpleName(), p.right.getSimpleName())
        .addSourcePosition(p.right, this.getModule())
        .setLevel(p.areAntagonists ? this.rule.getLevel().increase() : (p.haveSimilarNames ? this.rule.getLevel() : this.rule.getLevel().decrease()));
  }

  /**
   * Removes the first prefix that is followed by an uppercase letter and lowercases that letter:
   * `getSize` gives `size`, while `isolate` and a bare `get` stay unchanged.
   */
  private String getMethodName(CtMethod<?> method) {
    String name = method.getSimpleName();
    return REMOVE_PREFIXES.stream()
        .filter(prefix -> name.length() > prefix.length())
        .filter(name::startsWith)
        .filter(prefix -> Character.isUpperCase(name.charAt(prefix.length())))
        .map(prefix -> Character.toLowerCase(name.charAt(prefix.length()))
            + name.substring(prefix.length() + 1))
        .findFirst()
        .orElse(name);
  }

  /**
   * A method counts as overridable when it is not private, static or final; the class's own
   * modifiers are not considered.
   */
  private boolean isVirtual(CtMethod<?> method) {
    return !method.isPrivate() && !method.isStatic() && !method.isFinal();
  }

  /**
   * True when, within one row, some word is in the first name only and some word is in the second
   * name only: [get, min] against [get, max] matches the row {min, max}, while [min, max] against
   * [max, min] never matches.
   */
  private static boolean containsNamePair(List<String> first, List<String> second, String[][] lists) {
    for (String[] names : lists) {
      boolean matchedFirst = false;
      boolean matchedSecond = false;
      assert names.length >= 2;
      for (String name : names) {
        boolean firstContains = first.stream().anyMatch(name::equalsIgnoreCase);
        boolean secondContains = second.stream().anyMatch(name::equalsIgnoreCase);
        matchedFirst = matchedFirst || firstContains && !secondContains;
        matchedSecond = matchedSecond || !firstContains && secondContains;
        if (matchedFirst && matchedSecond) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Matches a body made of one return whose value is a constant or `this`.
   */
  boolean isReturnLiteralOrThis(CtBlock<?> block) {
    if (block.getStatements().size() != 1) {
      return false;
    }
    CtStatement singleStatement = block.getStatement(0);
    if (!(singleStatement instanceof CtReturn)) {
      return false;
    }
    CtExpression<?> returned = ((CtReturn<?>) singleStatement).getReturnedExpression();
    return isConstantExpression(returned) || returned instanceof CtThisAccess;
  }

  boolean isThrowBody(CtBlock<?> block) {
    return block.getStatements().size() == 1 && block.getStatement(0) instanceof CtThrow;
  }

  boolean isAssertBody(CtBlock<?> block) {
    return block.getStatements().size() == 1 && block.getStatement(0) instanceof CtAssert;
  }

  /**
   * Matches a body whose only statement is a call or returns a call, so methods that just delegate
   * are excluded.
   */
  boolean isCallingAnotherMethod(CtBlock<?> block) {
    if (block.getStatements().size() != 1) {
      return false;
    }
    CtStatement singleStatement = block.getStatement(0);
    if (singleStatement instanceof CtReturn) {
      return ((CtReturn<?>) singleStatement).getReturnedExpression() instanceof CtInvocation;
    }
    return singleStatement instanceof CtInvocation;
  }

  /**
   * The annotations must be equal, and the bodies must be equal under RulesUtils.equals with the
   * INC_OR_DEC and ASSIGN modes.
   */
  private boolean areMethodsEquals(Pair p) {
    return p.left.getAnnotations().equals(p.right.getAnnotations()) && RulesUtils
        .equals(p.left.getBody(), p.right.getBody(), Equality.INC_OR_DEC, Equality.ASSIGN);
  }

}

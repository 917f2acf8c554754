/*
 * Decides whether an invocation flagged GRAAL_POLYGLOT_RCE_SINK runs on a polyglot context that
 * was built with broad permissions. resolve scans the invocation's receiver with a strategy whose
 * sources are Context$Builder calls granting such access, for example allowIO(true) or a host
 * class lookup lambda returning true. When no tainted result comes back, the invocation gets the
 * caller's sanitization flag, and later resolve calls then skip it. resolveParsers returns the raw
 * scan results through the declarationPlaces field, so the two methods share state and concurrent
 * calls on one instance would overwrite each other's results.
 */
package com.pelsatec.dataflow.resolvers;

import com.google.common.collect.ImmutableMap;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.matcher.Matcher;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;

public class GraalPolyglotResolver extends AbstractResolver implements ParserResolver {

  /**
   * Maps each builder method matcher to a test of that call's arguments; a call is a source only
   * if its matcher matches and its test passes, so allowIO(false) is not one.
   */
  private static final Map<Matcher<CtAbstractInvocation<?>>, Predicate<CtAbstractInvocation<?>>>
      BAD_PARAMETERS_BY_CONFIGURING_INVOCATION;

  static {
    String contextBuilderName = "org.graalvm.polyglot.Context$Builder";
    // Only a literal true counts; a variable holding true, as in allowIO(flag), fails this test.
    Predicate<CtExpression<?>> isTrue =
        expr -> expr instanceof CtLiteral
            && ((CtLiteral<?>) expr).getValue() instanceof Boolean
            && Boolean.TRUE.equals(((CtLiteral<?>) expr).getValue());

    // allowHostAccess is judged by text: any field-access argument whose source text contains ALL,
    // as in HostAccess.ALL, counts, while the other methods need a literal true.
    BAD_PARAMETERS_BY_CONFIGURING_INVOCATION =
        new ImmutableMap.Builder<Matcher<CtAbstractInvocation<?>>, Predicate<CtAbstractInvocation<?>>>()
            .put(
                Matcher.ofClass(contextBuilderName).ofMethod("allowHostAccess").anyParameters().build(),
                i -> i.getArguments().stream()
                    .anyMatch(expr -> expr instanceof CtFieldAccess
                        && expr.toString().contains("ALL")))
            .put(
                Matcher.ofClass(contextBuilderName).ofMethod("allowAllAccess").anyParameters().build(),
                i -> i.getArguments().stream().anyMatch(isTrue))
            .put(
                Matcher.ofClass(contextBuilderName).ofMethod("allowIO").anyParameters().build(),
                i -> i.getArguments().stream().anyMatch(isTrue))
            .put(
                Matcher.ofClass(contextBuilderName).ofMethod("allowNativeAccess").anyParameters().build(),
                i -> i.getArguments().stream().anyMatch(isTrue))
            .put(
                Matcher.ofClass(contextBuilderName).ofMethod("allowHostClassLookup").anyParameters().build(),
                i -> i.getArguments().stream().anyMatch(expr -> {
                  // allowHostClassLookup takes a predicate, so only an expression lambda whose
                  // body is a boolean literal is judged: c -> true is a source, and c -> false or
                  // a block lambda is not.
                  if (expr instanceof CtLambda<?>) {
                    CtLambda<?> lambda = (CtLambda<?>) expr;
                    if (lambda.getExpression() instanceof CtLiteral
                        && ((CtLiteral<?>) lambda.getExpression()).getValue() instanceof Boolean) {
                      //noinspection SimplifiableIfStatement
                      return (Boolean) ((CtLiteral<?>) lambda.getExpression()).getValue();
                    }
                  }
                  return false;
                }))
            .build();
  }

  /**
   * Chosen by the caller; resolve skips elements that carry it and adds it to sinks found safe.
   */
  private final FlagAnnotation sanitizationAnnotation;
  /**
   * Passed to scanTaint in place of this resolver's class, unlike AbstractResolver.scan.
   */
  private final Class<?> ruleClass;
  /**
   * Results of the latest sink scan; overwritten by each resolve that reaches a sink.
   */
  private List<TaintResult> declarationPlaces;

  public GraalPolyglotResolver(
      DataFlow dataFlow,
      AnnotationService annotationService,
      FlagAnnotation sanitization,
      Class<?> ruleClass
  ) {
    super(dataFlow, annotationService);
    this.sanitizationAnnotation = sanitization;
    this.ruleClass = ruleClass;
  }

  @Override
  public void resolve(CtElement element) {
    // Already sanitized invocations are skipped, so repeated resolution neither rescans them nor
    // changes declarationPlaces.
    if (!(element instanceof CtInvocation) || containsAnnotation(sanitizationAnnotation, element)) {
      return;
    }
    CtInvocation<?> invocation = (CtInvocation<?>) element;
    if (containsAnnotation(FlagAnnotation.GRAAL_POLYGLOT_RCE_SINK, invocation)) {
      // The receiver, e.g. ctx in ctx.eval(code), is scanned rather than the arguments, since the
      // sources are the builder calls that configured it.
      List<TaintResult> result = dataFlow.scanTaint(
          invocation.getTarget(),
          getStrategy(),
          ruleClass
      );
      // Stored before the check so resolveParsers returns the scan even when the sink ends up
      // marked safe.
      this.declarationPlaces = result;
      // A null, empty or wholly untainted result marks the sink sanitized; a single tainted result
      // leaves it unmarked.
      if (result == null || result.isEmpty()
          || result.stream().noneMatch(TaintResult::isTainted)) {
        annotationService.addAnnotation(invocation, sanitizationAnnotation);
      }
    }
  }

  @Override
  public List<TaintResult> resolveParsers(CtElement element) {
    // Returns whatever resolve stored. When resolve returns early, this is null.
    this.declarationPlaces = null;
    // The field was cleared just before, so a result from an earlier element cannot be returned
    // for this one.
    resolve(element);
    return declarationPlaces;
  }

  @Override
  protected TaintRuleStrategy getStrategy() {
    return new DefaultResolverStrategy() {
      @Override
      public boolean isSource(CtElement chainElement, CtExecutable<?> currentExecutable) {
        // Invocations and constructor calls are the only candidates; one matching entry whose
        // argument test passes is enough.
        if (chainElement instanceof CtAbstractInvocation<?>) {
          CtAbstractInvocation<?> abstractInvocation = (CtAbstractInvocation<?>) chainElement;
          return BAD_PARAMETERS_BY_CONFIGURING_INVOCATION.entrySet().stream()
              .filter(entry -> entry.getKey().matches(abstractInvocation))
              .anyMatch(entry -> entry.getValue().test(abstractInvocation));
        }
        return false;
      }

      @Override
      public boolean isSanitized(CtElement chainElement, Context context) {
        return false;
      }

      @Override
      public boolean isSourceFirstElementsOnly() {
        return false;
      }
    };
  }

}

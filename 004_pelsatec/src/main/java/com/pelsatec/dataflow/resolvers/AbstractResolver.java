/*
 * Base for resolvers that run a taint scan over Spoon elements and record their conclusions as
 * flag annotations. Each subclass supplies a TaintRuleStrategy through getStrategy, and scan hands
 * it, with the resolver's concrete class, to the shared DataFlow. The annotation helpers read
 * flags from the AnnotationService, so they see whatever flags are already stored for an element
 * when they run. DefaultResolverStrategy answers false for sinks, string-only mode, ignored types
 * and common sanitization. It takes branch reversal, string concatenation, pushing and
 * collection-getter behaviour from flags, and leaves sources and sanitization to subclasses.
 */
package com.pelsatec.dataflow.resolvers;

import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.Annotations;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.helpers.annotations.FieldContractAnnotation;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtTypeReference;

public abstract class AbstractResolver {

  @NotNull
  protected final AnnotationService annotationService;
  @NotNull
  protected final DataFlow dataFlow;

  protected AbstractResolver(@NotNull DataFlow dataFlow, @NotNull AnnotationService annotationService) {
    this.annotationService = annotationService;
    this.dataFlow = dataFlow;
  }

  protected abstract TaintRuleStrategy getStrategy();

  public abstract void resolve(CtElement element);

  /**
   * getStrategy is called on every scan, so a subclass that builds a new anonymous strategy gets a
   * fresh one each time; this.getClass() passes the concrete subclass, not AbstractResolver.
   */
  protected final List<TaintResult> scan(CtElement element) {
    return dataFlow.scanTaint(element, getStrategy(), this.getClass());
  }

  protected final boolean containsAnnotation(FlagAnnotation annotation, CtElement element) {
    return annotationService.getAnnotations(element).contains(annotation);
  }

  /**
   * Returns true if the declaration of the invoked method has a FieldContractAnnotation
   * with the given flag for the given field.
   */
  protected final boolean containsMethodFieldAnnotation(FlagAnnotation flagAnnotation, CtInvocation<?> inv, CtFieldReference<?> fieldReference) {
    // Spoon returns null when the invoked method's declaration is not in the model, as for library
    // methods; then no contract can match.
    CtExecutable<?> executable = inv.getExecutable().getDeclaration();
    if (executable == null) return false;
    Annotations annotations = annotationService.getAnnotations(executable);
    // Only FieldContractAnnotation entries count, and one matches only when both its flag and its
    // field equal the arguments, so a contract for another field on the same method yields false.
    return annotations.getCustomAnnotations().stream()
        .filter(FieldContractAnnotation.class::isInstance)
        .map(FieldContractAnnotation.class::cast)
        .filter(ann -> ann.getAnnotation().equals(flagAnnotation))
        .anyMatch(ann -> ann.getField().equals(fieldReference));
  }

  /**
   * Non-static inner class so its methods can call containsAnnotation on the enclosing resolver;
   * it can only be created from a resolver instance, as getStrategy does.
   */
  protected abstract class DefaultResolverStrategy extends TaintRuleStrategy {

    @Override
    public abstract boolean isSource(CtElement chainElement, CtExecutable<?> currentExecutable);

    @Override
    public abstract boolean isSanitized(CtElement chainElement, Context context);

    @Override
    public abstract boolean isSourceFirstElementsOnly();

    @Override
    public boolean isSink(CtElement chainElement) {
      return false;
    }

    /**
     * These overrides read only flags already stored for the element, so their answers depend on
     * annotations added before the scan runs.
     */
    @Override
    public boolean isBranchDirectionReversed(CtElement chainElement) {
      return containsAnnotation(FlagAnnotation.INVERSE_BRANCH_DIRECTION, chainElement);
    }

    @Override
    public boolean isStringConcatenationMethod(CtInvocation<?> inv) {
      return containsAnnotation(FlagAnnotation.STRING_CONCAT, inv);
    }

    @Override
    public boolean isStringsOnly() {
      return false;
    }

    @Override
    public boolean isTypeIgnored(CtTypeReference<?> type) {
      return false;
    }

    @Override
    public boolean isBlackListCommonSanitization(CtElement chainElement) {
      return false;
    }

    @Override
    public boolean isCommonSanitization(CtElement inv) {
      return false;
    }

    @Override
    public boolean isPushingCollectionMethod(CtInvocation<?> invocation) {
      return containsAnnotation(FlagAnnotation.PUSHING_METHOD, invocation);
    }

    @Override
    public boolean shouldScanArgumentsOf(CtInvocation<?> invocation) {
      return containsAnnotation(FlagAnnotation.COLLECTION_GETTER, invocation);
    }

  }

}

/*
 * Marks an invocation flagged XML_PARSING_SINK with a caller-chosen sanitization flag when a taint
 * scan of its receiver finds no tainted result. Sources are elements carrying the given source
 * flag. An element counts as sanitized if it carries the sanitization flag, or if it is a call
 * whose declaration has a field contract with that flag for the field being traced. The last
 * scan's results are kept in declarationPlaces, which getDeclarationPlaces reads and
 * resolveParsers returns after clearing it first.
 */
package com.pelsatec.dataflow.resolvers;

import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.List;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtFieldReference;

public class XmlParserSanitizationResolver extends AbstractResolver implements ParserResolver {

  private final FlagAnnotation sanitizationAnnotation;
  private final FlagAnnotation sourceAnnotation;
  private final Class<?> ruleClass;
  /**
   * Null until a sink is scanned; resolve on a non-sink or an already sanitized element leaves the
   * old value, so getDeclarationPlaces may describe an earlier element.
   */
  private List<TaintResult> declarationPlaces;

  public XmlParserSanitizationResolver(
      DataFlow dataFlow,
      AnnotationService service,
      FlagAnnotation sanitizationAnnotation,
      FlagAnnotation sourceAnnotation,
      Class<?> ruleClass
  ) {
    super(dataFlow, service);
    this.sanitizationAnnotation = sanitizationAnnotation;
    this.sourceAnnotation = sourceAnnotation;
    this.ruleClass = ruleClass;
  }

  public List<TaintResult> getDeclarationPlaces() {
    return this.declarationPlaces;
  }

  @Override
  public void resolve(CtElement element) {
    // Skipping invocations that already carry the flag avoids rescanning them.
    if (!(element instanceof CtInvocation) || containsAnnotation(sanitizationAnnotation, element)) {
      return;
    }
    CtInvocation<?> invocation = (CtInvocation<?>) element;
    if (containsAnnotation(FlagAnnotation.XML_PARSING_SINK, invocation)) {
      List<TaintResult> result = dataFlow.scanTaint(
          invocation.getTarget(),
          getStrategy(),
          ruleClass
      );
      this.declarationPlaces = result;
      if (result == null || result.isEmpty()
          || result.stream().noneMatch(TaintResult::isTainted)) {
        annotationService.addAnnotation(invocation, sanitizationAnnotation);
      }
    }
  }

  @Override
  public List<TaintResult> resolveParsers(CtElement element) {
    // Cleared so that null comes back when resolve exits early.
    this.declarationPlaces = null;
    resolve(element);
    return declarationPlaces;
  }

  @Override
  protected TaintRuleStrategy getStrategy() {
    return new DefaultResolverStrategy() {
      @Override
      public boolean isSource(CtElement chainElement, CtExecutable<?> currentExecutable) {
        return containsAnnotation(sourceAnnotation, chainElement);
      }

      @Override
      public boolean isSanitized(CtElement chainElement, Context context) {
        // The contract branch needs both a call and a field as the current variable: a call whose
        // declaration has a contract with this flag for field f sanitizes only while f is traced.
        return containsAnnotation(sanitizationAnnotation, chainElement)
            || (chainElement instanceof CtInvocation
                && context.getCurrentVariable() instanceof CtFieldReference
                && containsMethodFieldAnnotation(sanitizationAnnotation, (CtInvocation<?>) chainElement,
                    (CtFieldReference<?>) context.getCurrentVariable()));
      }

      @Override
      public boolean isSourceFirstElementsOnly() {
        return false;
      }
    };
  }

}

/*
 * Finds Integer.parseInt(String) calls whose argument is tainted and assigns each one a generated
 * precise int value in the given data flow. The Java data flow and annotation service used for
 * scanning come from that flow's analyzer, while the flow itself is kept as cppDataFlow for
 * setting values. Sources are parameters of methods flagged as controller or main methods, and
 * invocations flagged COMMON_SOURCE.
 */
package com.pelsatec.dataflow.resolvers;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.matcher.Matcher;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.List;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.reference.CtParameterReference;

public final class ParseIntResolver extends AbstractResolver {
  /**
   * Scans run on the Java flow held by the base class; values are written to this flow.
   */
  private final DataFlow cppDataFlow;
  private final Matcher<CtAbstractInvocation<?>> parseIntInvocationMatcher =
      Matcher.ofClass("java.lang.Integer").ofMethod("parseInt").parameters("java.lang.String").build();

  public ParseIntResolver(DataFlow dataFlow) {
    super(dataFlow.getAnalyzer().getJavaDataFlow(), dataFlow.getAnalyzer().getAnnotationService());
    this.cppDataFlow = dataFlow;
  }

  @Override
  public void resolve(CtElement element) {
    if (!(element instanceof CtAbstractInvocation<?>)) return;
    CtAbstractInvocation<?> inv = (CtAbstractInvocation<?>) element;
    if (!parseIntInvocationMatcher.matches(inv)) return;
    // The matcher demands a single String parameter, so index 0 is the parsed text.
    List<TaintResult> result = scan(inv.getArguments().get(0));
    // Nothing is set unless at least one result is tainted; null or empty results count as
    // untainted.
    if (result == null || result.isEmpty() || result.stream().noneMatch(TaintResult::isTainted)) return;
    cppDataFlow.setValue((CtExpression) inv, cppDataFlow.generateIntPreciseValue());
  }

  @Override
  protected TaintRuleStrategy getStrategy() {
    return new DefaultResolverStrategy() {
      @Override
      public boolean isSource(CtElement chainElement, CtExecutable<?> currentExecutable) {
        // Parameters count only inside a CtMethod, so constructor or lambda parameters are never
        // sources.
        if (chainElement instanceof CtParameterReference) {
          if (currentExecutable instanceof CtMethod) {
            return containsAnnotation(FlagAnnotation.CONTROLLER_METHOD, currentExecutable)
                || containsAnnotation(FlagAnnotation.MAIN_METHOD, currentExecutable);
          }
        } else if (chainElement instanceof CtInvocation<?>) {
          return containsAnnotation(FlagAnnotation.COMMON_SOURCE, chainElement);
        }
        return false;
      }

      @Override
      public boolean isSanitized(CtElement chainElement, Context context) {
        return false;
      }

      @Override
      public boolean isSourceFirstElementsOnly() {
        // Returns true here, unlike the other resolvers in this package.
        return true;
      }
    };
  }

}

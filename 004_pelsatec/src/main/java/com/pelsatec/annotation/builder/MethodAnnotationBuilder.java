/*
 * Rule for one method of its parent class rule. It matches executable references whose signature
 * fits its own matcher and whose declaring type fits the parent's. Chained calls can move to a
 * sibling method via ofMethod, and finish from any method returns the parent's complete list.
 */
package com.pelsatec.annotation.builder;

import com.google.common.base.Suppliers;
import com.pelsatec.annotation.matcher.ExecutableMatcher;
import com.pelsatec.annotation.matcher.Matcher;
import com.pelsatec.annotation.matcher.builder.ExecutableMatcherBuilder;

import java.util.List;
import java.util.function.Supplier;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtExecutableReference;

public class MethodAnnotationBuilder extends AnnotationBuilder<CtExecutableReference<?>, MethodAnnotationBuilder> {

  private final Supplier<ExecutableMatcher> executableMatcher;
  private final ClassAnnotationBuilder classMatcher;
  private final String methodName;
  private ExecutableMatcherBuilder invocationMatcherBuilder;

  public MethodAnnotationBuilder(ClassAnnotationBuilder classMatcher, String methodName) {
    this.methodName = methodName;
    this.classMatcher = classMatcher;
    invocationMatcherBuilder = Matcher.ofMethod(methodName).matchExecutables();
    // Built and cached on the first match, so parameter settings made later have no effect.
    executableMatcher = Suppliers.memoize(invocationMatcherBuilder::build);
  }

  public MethodAnnotationBuilder anyParameters() {
    invocationMatcherBuilder = invocationMatcherBuilder.anyParameters();
    return this;
  }

  public MethodAnnotationBuilder parameters(String... types) {
    invocationMatcherBuilder = invocationMatcherBuilder.parameters(types);
    return this;
  }

  public MethodAnnotationBuilder ofMethod(String methodName) {
    return classMatcher.ofMethod(methodName);
  }

  @Override
  protected boolean matches(CtElement element) {
    if (!(element instanceof CtExecutableReference)) {
      return false;
    }
    CtExecutableReference<?> reference = (CtExecutableReference<?>) element;
    // The declaring type is checked only after the signature matches. A null declaring type fails
    // the parent's instanceof test and gives false.
    return executableMatcher.get().matches(reference) && classMatcher.matches(reference.getDeclaringType());
  }

  @Override
  public List<AnnotationBuilder<?, ?>> finish() {
    return classMatcher.finish();
  }

  @Override
  public String toString() {
    // Prints, for example, java.util.List#add.
    return String.format("%s#%s", classMatcher.toString(), methodName);
  }

}

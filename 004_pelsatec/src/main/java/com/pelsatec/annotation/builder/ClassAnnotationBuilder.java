/*
 * Rule for one class name that matches type references and owns the method rules created through
 * ofMethod. finish returns this rule followed by its method rules in creation order. Each method
 * rule checks its declaring type against this rule's matcher.
 */
package com.pelsatec.annotation.builder;

import com.google.common.base.Suppliers;
import com.pelsatec.annotation.matcher.ClassMatcher;
import com.pelsatec.annotation.matcher.Matcher;
import com.pelsatec.annotation.matcher.builder.ClassMatcherBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtTypeReference;

public class ClassAnnotationBuilder extends AnnotationBuilder<CtTypeReference<?>, ClassAnnotationBuilder> {

  private final Supplier<ClassMatcher> classMatcher;
  private final List<MethodAnnotationBuilder> methodAnnotationBuilders = new ArrayList<>();
  private final String className;
  private ClassMatcherBuilder classMatcherBuilder;

  protected ClassAnnotationBuilder(String className) {
    this.className = className;
    classMatcherBuilder = Matcher.ofClass(className);
    // Built on the first matches call and cached, so builder changes after that have no effect.
    classMatcher = Suppliers.memoize(classMatcherBuilder::build);
  }

  public ClassAnnotationBuilder includeSubtypes() {
    classMatcherBuilder = classMatcherBuilder.includeSubtypes();
    return this;
  }

  /**
   * Each call adds a new rule, so calling twice with one name yields two independent rules.
   */
  public MethodAnnotationBuilder ofMethod(String methodName) {
    MethodAnnotationBuilder methodBuilder = new MethodAnnotationBuilder(this, methodName);
    methodAnnotationBuilders.add(methodBuilder);
    return methodBuilder;
  }

  @Override
  public List<AnnotationBuilder<?, ?>> finish() {
    List<AnnotationBuilder<?, ?>> builders = new ArrayList<>();
    builders.add(this);
    builders.addAll(methodAnnotationBuilders);
    return builders;
  }

  @Override
  protected boolean matches(CtElement element) {
    // Non-type elements, including null, fail here.
    if (!(element instanceof CtTypeReference)) {
      return false;
    }
    return classMatcher.get().matches((CtTypeReference<?>) element);
  }

  @Override
  public String toString() {
    return className;
  }
}

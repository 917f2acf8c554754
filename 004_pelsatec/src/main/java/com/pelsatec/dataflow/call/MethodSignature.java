/*
 * Value key identifying a method by four fields: declaring type qualified name, declaring type
 * simple name, method name and parameter simple type names. It serves as the call graph vertex, so
 * equals and hashCode cover all four fields. One factory builds it from a call site through its
 * executable reference, the other from a declaration through its enclosing type. A call and the
 * declaration it reaches therefore compare equal when these four values agree. Both factories
 * return null when no declaring type is found.
 */
package com.pelsatec.dataflow.call;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

public class MethodSignature {
  private final String qualifiedName;
  private final String clazz;
  private final String simpleName;
  private final List<String> parameters;

  private MethodSignature(String qualifiedName, String clazz, String simpleName, List<String> parameters) {
    this.qualifiedName = qualifiedName;
    this.clazz = clazz;
    this.simpleName = simpleName;
    this.parameters = parameters;
  }

  public String getQualifiedName() {
    return qualifiedName;
  }

  public String getClazz() {
    return clazz;
  }

  public String getSimpleName() {
    return simpleName;
  }

  public List<String> getParameters() {
    return parameters;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MethodSignature that = (MethodSignature) o;
    return Objects.equals(qualifiedName, that.qualifiedName)
        && Objects.equals(clazz, that.clazz)
        && Objects.equals(simpleName, that.simpleName)
        && Objects.equals(parameters, that.parameters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(qualifiedName, clazz, simpleName, parameters);
  }

  @Override
  public String toString() {
    // Example: a method bar(int, String) in Foo prints as "Foo.bar(IS)", using the upper-cased
    // first letter of each parameter type.
    return clazz + "." + simpleName + "(" + parameters.stream()
        .map(x -> x.substring(0, 1).toUpperCase())
        .collect(Collectors.joining()) + ")";
  }

  /**
   * Parameter references that are null are skipped, so the list can be shorter than the call's
   * arity.
   */
  public static MethodSignature of(CtAbstractInvocation<?> invocation) {
    CtExecutableReference<?> executable = invocation.getExecutable();
    if (executable.getDeclaringType() != null) {
      CtTypeReference<?> declaringType = executable.getDeclaringType();
      List<String> parameters = new ArrayList<>();
      for (CtTypeReference<?> parameter : executable.getParameters())
        if (parameter != null) {
          parameters.add(parameter.getSimpleName());
        }
      return new MethodSignature(declaringType.getQualifiedName(), declaringType.getSimpleName(), executable.getSimpleName(), parameters);
    } else {
      return null;
    }
  }

  /**
   * Uses the nearest enclosing CtType, so a lambda takes its enclosing class. Parameters with a
   * null type are skipped.
   */
  public static MethodSignature of(CtExecutable<?> executable) {
    CtType<?> type = executable.getParent(CtType.class);
    if (type != null) {
      List<String> parameters = new ArrayList<>();
      for (CtParameter<?> parameter : executable.getParameters())
        if (parameter.getType() != null) {
          parameters.add(parameter.getType().getSimpleName());
        }
      return new MethodSignature(type.getQualifiedName(), type.getSimpleName(), executable.getSimpleName(), parameters);
    } else {
      return null;
    }
  }
}

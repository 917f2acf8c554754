/*
 * Identifies a local variable by its simple name alone, for use as a key in the data-flow state
 * maps.
 */
package com.pelsatec.dataflow.base;

import spoon.reflect.code.CtAnnotationFieldAccess;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtSuperAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtVariable;

public class JavaLocalStore implements LocalStore {

  private final String variable;
  /**
   * Field, annotation-field and super accesses all map to this one name, so they share a single
   * store.
   */
  private static final String UNDEFINED = "%undefined";

  private JavaLocalStore(String variable) {
    this.variable = variable;
  }

  public static JavaLocalStore of(CtVariable<?> declaration) {
    return new JavaLocalStore(declaration.getSimpleName());
  }

  /**
   * An access to local x yields "x", while a field access such as this.x yields the shared
   * undefined name.
   */
  public static JavaLocalStore of(CtVariableAccess<?> variable) {
    String identifier;

    if (variable instanceof CtFieldAccess || variable instanceof CtAnnotationFieldAccess
        || variable instanceof CtSuperAccess) {
      identifier = UNDEFINED;
    } else {
      identifier = variable.getVariable().getSimpleName();
    }

    return new JavaLocalStore(identifier);
  }

  public String name() {
    return variable;
  }

  /**
   * Hash and equality use only the name, so two declarations with the same name in sibling blocks
   * become the same store.
   */
  @Override
  public int hashCode() {
    return variable.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof JavaLocalStore) && ((JavaLocalStore) obj).variable.equals(variable);
  }
}

/*
 * A fixed table of Integer, Long and Short fields is built once when the class loads; getFromPool
 * matches a field read against it by the declaring type's qualified name and the field's simple
 * name and returns the value together with its core Type.
 */
package com.pelsatec.dataflow;

import com.pelsatec.core.Type;

import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtFieldRead;
import spoon.reflect.reference.CtFieldReference;

/**
 * Utility class that finds pre-defined integer constants in java standard library (e.g. <tt>Integer.MAX_VALUE</tt>).
 */
public class IntConstantsPool {
  /**
   * Short bounds are widened to int, so their stored Number is an Integer while their Type is
   * still Int16; SIZE and BYTES are tagged Int32.
   */
  private static final Set<Constant> pool = Set.of(
      new Constant(Integer.class, "MAX_VALUE", Integer.MAX_VALUE),
      new Constant(Integer.class, "MIN_VALUE", Integer.MIN_VALUE),
      new Constant(Integer.class, "SIZE", 32),
      new Constant(Integer.class, "BYTES", 4),
      new Constant(Long.class, "MAX_VALUE", Long.MAX_VALUE),
      new Constant(Long.class, "MIN_VALUE", Long.MIN_VALUE),
      new Constant(Short.class, "MAX_VALUE", (int) Short.MAX_VALUE),
      new Constant(Short.class, "MIN_VALUE", (int) Short.MIN_VALUE)
  );

  private IntConstantsPool() { }

  /**
   * Searches for pre-defined constant in pool.
   *
   * @param variable variable read expression representing constant
   * @return value and type of constant if found, null otherwise
   */
  @Nullable
  public static Pair<Number, Type> getFromPool(@NotNull CtFieldRead<?> variable) {
    CtFieldReference<?> reference = variable.getVariable();
    // Reads with no resolved declaring type cannot be matched and return null.
    if (reference == null || reference.getDeclaringType() == null) {
      return null;
    }
    for (Constant cons: pool) {
      // The canonical name, such as java.lang.Long, is compared to the reference's qualified name,
      // so a read of Long.MIN_VALUE yields the pair (Long.MIN_VALUE, Int64).
      if (cons.typeCanonicalName.equals(reference.getDeclaringType().getQualifiedName())
          && cons.name.equals(reference.getSimpleName())) {
        return Pair.of(cons.value, cons.type);
      }
    }
    return null;
  }

  private static class Constant {
    private final String typeCanonicalName;
    private final String name;
    private final Number value;
    private final Type type;

    private Constant(Class<? extends Number> type, String name, Number value) {
      this.typeCanonicalName = type.getCanonicalName();
      this.name = name;
      this.value = value;
      // The Type follows the boxed class passed in, not the runtime class of value.
      if (type.equals(Integer.class)) {
        this.type = Type.Int32;
      } else if (type.equals(Long.class)) {
        this.type = Type.Int64;
      } else if (type.equals(Short.class)) {
        this.type = Type.Int16;
      } else {
        // Any other class would fail while the static table is being initialised.
        throw new IllegalArgumentException("Only integer types are supported in IntConstantsPool");
      }
    }
  }
}

/*
 * Tracks whether a value is not yet known, one known constant, or not a constant, and merges two
 * such facts through join. Instances come only from the three factories. Equality and hashing
 * cover both state and value, so a stored result can be compared to tell when it has stopped
 * changing.
 */
package com.pelsatec.dataflow.base;

import static lombok.AccessLevel.PRIVATE;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.jspecify.annotations.Nullable;

@AllArgsConstructor(access = PRIVATE)
@Getter
@Accessors(fluent = true)
@ToString
public final class ConstantValue<T>
    implements AbstractValue<ConstantValue<T>> {

  // NAC: not a constant
  private enum State { UNDEFINED, CONSTANT, NAC }

  @Getter(PRIVATE)
  private final State state;

  private final @Nullable T value;

  public static <T> ConstantValue<T> undefined() {
    return new ConstantValue<>(State.UNDEFINED, null);
  }

  public static <T> ConstantValue<T> of(T value) {
    return new ConstantValue<>(State.CONSTANT, value);
  }

  public static <T> ConstantValue<T> nac() {
    return new ConstantValue<>(State.NAC, null);
  }

  public boolean isConstant() {
    return this.state == State.CONSTANT;
  }

  @Override
  public ConstantValue<T> join(ConstantValue<T> other) {
    if (this.state == State.UNDEFINED) {
      return other;
    }

    if (other.state == State.UNDEFINED) {
      return this;
    }

    if (this.state == State.NAC) {
      return this;
    }

    if (other.state == State.NAC) {
      return other;
    }

    if (this.state == State.CONSTANT && other.state == State.CONSTANT) {
      if (Objects.equals(this.value, other.value)) {
        return this;
      } else {
        return nac();
      }
    }

    throw new IllegalStateException(
        String.format("Unhandled state: this(%s), other(%s)", this, other)
    );
  }

  @Override
  public boolean equals(@Nullable Object o) {
    // Compares state and value only, ignoring the type argument.
    if (o instanceof ConstantValue) {
      ConstantValue<?> that = (ConstantValue<?>) o;
      return this.state == that.state && Objects.equals(this.value, that.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(state, value);
  }

}

/*
 * Declares values that combine with another of their own type through join.
 */
package com.pelsatec.dataflow.base;

public interface AbstractValue <T extends AbstractValue<T>> {
  T join(T other);
}

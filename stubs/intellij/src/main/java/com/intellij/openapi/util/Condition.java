// Stand-in for the IntelliJ platform's com.intellij.openapi.util.Condition.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
    boolean value(T t);
}

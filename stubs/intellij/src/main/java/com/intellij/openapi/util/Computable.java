// Stand-in for the IntelliJ platform's com.intellij.openapi.util.Computable.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Computable<T> {
    T compute();
}

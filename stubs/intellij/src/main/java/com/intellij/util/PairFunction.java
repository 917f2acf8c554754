// Stand-in for the IntelliJ platform's com.intellij.util.PairFunction.
package com.intellij.util;

@FunctionalInterface
public interface PairFunction<A, B, R> {
    R fun(A a, B b);
}

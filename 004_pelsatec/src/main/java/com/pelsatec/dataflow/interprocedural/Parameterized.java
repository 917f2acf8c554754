/*
 * Gives the parameter index through which a call site enters an executable.
 */
package com.pelsatec.dataflow.interprocedural;

public interface Parameterized {
    int getParameterPos();
}

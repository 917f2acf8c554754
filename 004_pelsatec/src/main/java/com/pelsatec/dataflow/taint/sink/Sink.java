/*
 * Common view over sinks: each yields the AST node it marks.
 */
package com.pelsatec.dataflow.taint.sink;

import spoon.reflect.declaration.CtElement;

public interface Sink {

    CtElement getSinkTreeElement();

}

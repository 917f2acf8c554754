/*
 * Lets callers resolve an element and receive the taint results found for it.
 */
package com.pelsatec.dataflow.resolvers;

import com.pelsatec.dataflow.taint.TaintResult;

import java.util.List;

import spoon.reflect.declaration.CtElement;

public interface ParserResolver {

  List<TaintResult> resolveParsers(CtElement element);

}

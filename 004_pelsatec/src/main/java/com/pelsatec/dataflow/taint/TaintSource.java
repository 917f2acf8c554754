/*
 * Wraps an element where taint starts, together with the isWalkOnlyDown flag given at creation;
 * instances come only from createFromElement, which checks the element type.
 */
package com.pelsatec.dataflow.taint;

import java.util.Optional;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.reference.CtParameterReference;

public class TaintSource {
	private final CtElement element;
	private final boolean isWalkOnlyDown;
	
	private TaintSource(CtElement el, boolean isWalkOnlyDown) {
		this.element = el;
		this.isWalkOnlyDown = isWalkOnlyDown;
	}
	
	public CtElement getElement() {
		return element;
	}
	
	public boolean isWalkOnlyDown() {
		return isWalkOnlyDown;
	}
	
	public static TaintSource createFromElement(CtElement el, CtExecutable<?> exec, boolean isWalkOnlyDown) {
		// A parameter reference is swapped for the matching parameter declaration of exec. If exec
		// declares no such parameter, the reference stays and fails the type check below with
		// IllegalArgumentException.
		if (el instanceof CtParameterReference) {
			CtElement finalEl = el;
			Optional<CtParameter<?>> param = exec.getParameters()
					.stream()
					.filter(p -> p.getReference().equals(finalEl))
					.findFirst();
			if (param.isPresent()) {
				el = param.get();
			}
		}
		
		if (!(el instanceof CtAbstractInvocation
				|| el instanceof CtParameter
				|| el instanceof CtExecutable)) {
			throw new IllegalArgumentException("source must be CtAbstractInvocation, CtExecutable, CtParameter. Not " + el.getClass());
		}
		
		return new TaintSource(el, isWalkOnlyDown);
	}
}

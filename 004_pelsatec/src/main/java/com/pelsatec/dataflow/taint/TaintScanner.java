package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.ExecutableCall;

import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.CtScanner;

/**
 * Scanner that never descends into lambdas or anonymous class expressions and tracks which branch
 * of a ternary is being scanned.
 */
public class TaintScanner extends CtScanner {
	private CtRole conditionRole;
	
	/**
	 * Scans the argument of a {@link CtInvocation} or {@link CtConstructorCall}
	 * at the parameter position of the passed call. The method scans only if the
	 * invocation is a call of the executable of the call's parent.
	 * @param ctInvocation {@link CtInvocation} to important function
	 * @param call call site whose parent executable is compared with the
	 *             invocation and whose parameter position selects the argument
	 * @return true if the invocation is a call of the parent executable
	 */
	public final boolean scanReturnedArgument(CtAbstractInvocation<?> ctInvocation, ExecutableCall call) {
		if (Optional.of(call.getParent())
				.map(CallSite::getExecutableFromCall)
				.filter(e -> e.getReference().equals(ctInvocation.getExecutable())).isPresent()
		) {
			// An invocation with fewer arguments than the parameter position, e.g. position 2 with
			// only 2 arguments, is not scanned, yet it still counts as a match and returns true.
			if (ctInvocation.getArguments().size() > call.getParameterPos()) {
				scan(CtRole.ARGUMENT, ctInvocation.getArguments().get(call.getParameterPos()));
			}
			return true;
		}
		return false;
	}
	
	public void scanTarget(CtInvocation<?> invocation, Predicate<CtTypeReference<?>> filter) {
		// The target is scanned when its type passes the filter, or when the call has no
		// arguments; in the latter case the filter is not consulted and the target may be null.
		if ((invocation.getTarget() != null && filter.test(invocation.getTarget().getType()))
				|| invocation.getArguments().isEmpty())
			scan(CtRole.TARGET, invocation.getTarget());
	}
	
	
	public void scan(@Nullable ChainElement currentChainElement) {
		if (currentChainElement != null) {
			scan(currentChainElement.getElement());
		}
	}
	
	/* Ternary operator support. Remember role of current stack element. */
	@Override
	public <T> void visitCtConditional(CtConditional<T> conditional) {
		// Saving and restoring the outer role makes nested ternaries report the innermost branch
		// and hands back the enclosing role afterwards.
		CtRole memory = conditionRole;
		conditionRole = CtRole.CONDITION;
		super.scan(conditional.getCondition());
		conditionRole = CtRole.THEN;
		super.scan(conditional.getThenExpression());
		conditionRole = CtRole.ELSE;
		super.scan(conditional.getElseExpression());
		conditionRole = memory;
	}
	
	@Nullable
	public final CtRole getConditionRole() {
		return conditionRole;
	}
	
	@Override
	public final <T> void visitCtLambda(CtLambda<T> lambda) {
		/* Children of lambdas are not scanned. */
	}
	
	@Override
	public final <T> void visitCtNewClass(CtNewClass<T> newClass) {
		/* New-class expressions are not scanned. */
	}
}

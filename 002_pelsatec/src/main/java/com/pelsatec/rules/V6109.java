/*
 * Reports java.util.Random generators seeded in a predictable way. visitCtInvocation checks
 * setSeed calls and visitCtConstructorCall checks new Random(...); both skip test sources and
 * classes whose names look like tests. Seeded calls go through checkDataFlowRule, which picks a
 * time-based or a constant-seed pattern, and unseeded constructors get the level-3 pattern.
 * addRule files each warning under the variable that holds the generator, mirrors it through the
 * linked rule, and lets a later level-1 warning for that variable replace its level-3 ones. exit
 * clears the cache after each method, so that matching happens only within one method.
 */
package com.pelsatec.rules;

import com.pelsatec.core.OptionalLong;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

@SuppressWarnings("rawtypes")
public class V6109 extends PelsaTecRule {
	public static final String MESSAGE = "Potentially predictable seed is used in pseudo-random number generator.";

	private final Pattern rule = new PatternBuilder().
			setMessage(MESSAGE).setCwe(337).setLevel(WarningLevel.LEVEL_3).setSecId("SEC-SECURITY").build();

	private final Pattern ruleTime = new PatternBuilder().
			setMessage(MESSAGE).setCwe(337).setLevel(WarningLevel.LEVEL_1).setSecId("SEC-SECURITY").build();

	private final Pattern ruleConst = new PatternBuilder().
			setMessage("Constant seed '%s' is used in a pseudo-random number generator.")
			.setCwe(336).setLevel(WarningLevel.LEVEL_1).setSecId("SEC-SECURITY").build();

	/**
	 * Maps each generator variable to the warnings filed for it in the current method, both this
	 * rule's and the linked rule's.
	 */
	private final VariableInformation<List<Warning>> variables = new VariableInformation<>(ArrayList::new);

	private final LinkedRule<V5307> owaspRule = new LinkedRule<>(V5307.class);

	@Override
	public <T> void visitCtInvocation(CtInvocation<T> inv) {

		if (isInsideTestSources(inv)) {
			return;
		}
		CtExecutable<?> currentMethod = getCurrentMethod();
		if (currentMethod != null && currentMethod.getParent() instanceof CtClass) {
			CtClass<?> clazz = (CtClass<?>) currentMethod.getParent();
			// The qualified name is lowercased, so invocations inside methods of a class such as
			// com.app.RandomTest are skipped.
			if (isTestClassName(clazz.getQualifiedName().toLowerCase())) {
				return;
			}
		}

		CtExecutableReference<T> exe = inv.getExecutable();
		if (exe != null && exe.getDeclaringType() != null &&
				isRandom(exe.getDeclaringType().getQualifiedName())) {
			// Only setSeed overloads that take arguments are checked, and the seed is their first
			// argument.
			if (!exe.getParameters().isEmpty() && exe.getSimpleName().equals("setSeed")) {
				checkDataFlowRule(inv);
			}
		}
	}

	@Override
	public <T> void visitCtConstructorCall(CtConstructorCall<T> inv) {

		if (isInsideTestSources(inv)) {
			return;
		}
		CtExecutableReference<T> exe = inv.getExecutable();
		CtTypeReference<T> type = exe.getType();
		final String qualifiedName = type.getQualifiedName();
		if (qualifiedName != null) {
			if (isRandom(qualifiedName)) {
				CtExecutable currentMethod = getCurrentMethod();
				// Constructor calls for which RulesUtils.getParentBounded finds no enclosing
				// method are not checked.
				final CtMethod<?> method = RulesUtils.getParentBounded(inv, currentMethod, CtMethod.class);

				if (method != null) {
					if (method.getParent() instanceof CtClass) {
						CtClass<?> clazz = (CtClass<?>) method.getParent();
						if (isTestClassName(clazz.getQualifiedName().toLowerCase())) {
							return;
						}
					}

					// A method that itself returns Random is treated as a factory and is not
					// reported.
					if (method.getType().getQualifiedName() != null &&	isRandom(method.getType().getQualifiedName())) {
						return;
					}
					// A new Random passed straight into another constructor, or into a call on a
					// target that is not a Random, is left alone.
					if (inv.getParent() instanceof CtConstructorCall) {
						return;
					}
					if (inv.getParent() instanceof CtInvocation) {
						CtInvocation<?> parentInv = (CtInvocation<?>) inv.getParent();
						if (!isRandom(parentInv.getTarget().getType().getQualifiedName())) {
							return;
						}
					}
					// With a seed argument, the seed is judged by data flow; with none, the
					// generator is reported unless one of the exemptions below applies.
					if (!exe.getParameters().isEmpty()) {
						checkDataFlowRule(inv);
					} else {
						CtAssignment<?, ?> ass = getAssignment(inv);
						if (ass != null) {
							if (ass.getAssigned() instanceof CtVariableWrite) {
								CtVariableWrite<?> var = (CtVariableWrite<?>) ass.getAssigned();
								CtVariable<?> v = var.getVariable().getDeclaration();
								// A no-argument generator assigned to a field is not reported.
								if (v instanceof CtField) {
									return;
								}
							}

						}

						// Nor is one created in a public static main method.
						if (method.getSimpleName().equals("main")
								&& method.hasModifier(ModifierKind.STATIC)
								&& method.hasModifier(ModifierKind.PUBLIC)) {
							return;
						}

						addRule(inv, rule);
					}
				}
			}
		}

	}

	@Override
	public void exit(CtElement element) {
		if (element instanceof CtMethod) {
			// Clearing on each method exit means a level-1 warning can only replace level-3
			// warnings filed in the same method.
			variables.clear();
		}
	}


	private void checkDataFlowRule(CtAbstractInvocation<?> inv) {
		final CtExpression<?> arg = (CtExpression<?>) inv.getArguments().get(0);
		// A seed that is directly a time call returns early, so it never also gets the
		// constant-seed warning.
		if (checkMethod(arg)) {
			addRule(inv, ruleTime);
			return;
		}


		if (arg instanceof CtVariableRead && getJavaDataFlow() != null) {
			final CtVariableRead<?> variableRead = (CtVariableRead<?>) arg;
			// For a variable seed, the data flow supplies the expression the variable holds, so a
			// variable assigned from System.nanoTime() can also be recognised as time-based.
			final CtElement element = getJavaDataFlow().getVariableExpression(variableRead, arg);
			if (checkMethod(element)) {
				addRule(inv, ruleTime);
				return;
			}
		}
		if (arg != null && (RulesUtils.isIntegerType(arg) || RulesUtils.isBoxedIntegerType(arg))) {
			// Example: new Random(42) yields "Constant seed '42' ..."; a seed with no known long
			// value gets no warning here.
			OptionalLong charCode = getValue((CtElement) inv.getArguments().get(0)).getVirtualValue().toLong();
			if (charCode.isPresent()) {
				addRule(inv, ruleConst, charCode.get());
			}
		}
	}

	private boolean checkMethod(CtElement invocation) {
		if (!(invocation instanceof CtInvocation)) return false;
		String name = ((CtInvocation<?>) invocation).getExecutable().getSimpleName();
		// Matches by simple name only, so a getTime method on any type counts as a time source.
		return name.equals("currentTimeMillis") || name.equals("nanoTime") || name.equals("getTime");
	}


	private void addRule(CtAbstractInvocation<?> inv, Pattern rule, Object ...array) {
		// The variable that owns the generator is, in this order: the enclosing local variable
		// declaration, the variable a setSeed call is made on, or the target of an enclosing
		// assignment.
		CtVariable<?> var = null;
		if (isLocalVariable(inv)) {
			var = inv.getParent(new TypeFilter<>(CtLocalVariable.class));
		} else if (inv instanceof CtInvocation) {
			CtInvocation<?> i = (CtInvocation<?>) inv;
			if (i.getTarget() instanceof CtVariableAccess) {
				var = ((CtVariableAccess<?>)i.getTarget()).getVariable().getDeclaration();
			}
		} else {
			CtAssignment<?, ?> ass = getAssignment(inv);
			if (ass != null) {
				if (ass.getAssigned() instanceof CtVariableWrite) {
					var = ((CtVariableWrite<?>) ass.getAssigned()).getVariable().getDeclaration();
				}
			}
		}

		if (var != null) {
			List<Warning> varCache = variables.get(var);
			// A stronger warning for the same variable replaces the earlier level-3 ones
			if (!varCache.isEmpty() && rule.getLevel() == WarningLevel.LEVEL_1) {
				List<Warning> l3Warnings = getAnalyzer().getWarnings().stream()
						.filter(varCache::contains)
						.filter(w -> w.level == WarningLevel.LEVEL_3)
						.collect(Collectors.toList());
				if (!l3Warnings.isEmpty()) {
					// The replacing warnings are not added to the cache.
					getAnalyzer().getWarnings().removeAll(l3Warnings);
					rule.add(inv, array);
					addOwasp(inv, rule, array);
					return;
				}
			}
			varCache.add(rule.add(inv, array).getWarning());
			varCache.add(addOwasp(inv, rule, array));
		} else {
			rule.add(inv, array);
			addOwasp(inv, rule, array);
		}
	}

	private Warning addOwasp(CtAbstractInvocation<?> inv, Pattern rule, Object ...array) {
		// Chosen by identity of the pattern object: this.rule maps to apply, ruleTime to
		// applyTime, and any other pattern to applyConst.
		if (rule == this.rule) {
			return owaspRule.get().apply(inv, array);
		}
		if (rule == ruleTime) {
			return owaspRule.get().applyTime(inv, array);
		}
		return owaspRule.get().applyConst(inv, array);
	}

	private static <T> boolean isLocalVariable(CtAbstractInvocation<T> inv) {
		return inv.getParent(new TypeFilter<>(CtLocalVariable.class)) != null;
	}

	private static <T> CtAssignment<?, ?> getAssignment(CtAbstractInvocation<T> inv) {
		return inv.getParent(new TypeFilter<>(CtAssignment.class));
	}

	private static boolean isRandom(String qualifiedName) {
		// Exact match, so subclasses of Random are not recognised by name.
		return qualifiedName.equals("java.util.Random");
	}

	private boolean isTestClassName(@NotNull String methodName) {
		methodName = methodName.toLowerCase();
		// Substring match on the lowercased name, so a name containing test, benchmark or assert
		// anywhere qualifies.
		return methodName.contains("test") || methodName.contains("benchmark")
				|| methodName.contains("assert");
	}

}

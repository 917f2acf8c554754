/*
 * Reports binary expressions whose two sides are identical sub-expressions. Chains of && or || are
 * flattened into their operands and passed to analyzeLogicalExpression, which groups equal
 * operands and reports each group once. V6003 reuses that method for if/else-if chains. For other
 * operators, the left and right operands are compared directly. Equality comparisons on
 * floating-point operands are skipped, as are subtractions whose left side looks like a
 * random-number call. The operator kind selects both the pattern and the CWE.
 */
package com.pelsatec.rules;

import com.google.common.collect.Sets;
import com.pelsatec.Lazy;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.VariablesCache;
import com.pelsatec.helpers.TreeIterator;
import com.pelsatec.visitors.ModificationsScanner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableObject;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6001 extends PelsaTecRule {

	/**
	 * The three patterns are built from this single builder. In the short message, %2$s takes the
	 * operator text, which is the third argument passed to add.
	 */
	private final PatternBuilder       base              = new PatternBuilder()
			.setMessage("There are identical sub-expressions to the left and to the right of the '%2$s' operator.")
			.setExtendedMessage("There are identical sub-expressions '%s' to the left and to the right of the '%s' operator.");
	private final Pattern              alwaysTrue        = base.build();
	private final Pattern              alwaysFalse       = base.build();
	private final Pattern              misprint          = base.build();
	/**
	 * Operators that are not in this map, such as PLUS or MUL, have no pattern and are never
	 * reported.
	 */
	private final Map<BinaryOperatorKind, Pattern> patterns     = new EnumMap<>(BinaryOperatorKind.class);

	public V6001() {
		patterns.put(BinaryOperatorKind.AND,    alwaysTrue);
		patterns.put(BinaryOperatorKind.OR,     alwaysFalse);
		patterns.put(BinaryOperatorKind.LT,     alwaysFalse);
		patterns.put(BinaryOperatorKind.GT,     alwaysFalse);
		patterns.put(BinaryOperatorKind.NE,     alwaysFalse);
		patterns.put(BinaryOperatorKind.LE,     alwaysTrue);
		patterns.put(BinaryOperatorKind.GE,     alwaysTrue);
		patterns.put(BinaryOperatorKind.EQ,     alwaysTrue);
		patterns.put(BinaryOperatorKind.DIV,    misprint);
		patterns.put(BinaryOperatorKind.MINUS,  misprint);
		patterns.put(BinaryOperatorKind.BITAND, misprint);
		patterns.put(BinaryOperatorKind.BITOR,  misprint);
		patterns.put(BinaryOperatorKind.BITXOR, misprint);
		patterns.put(BinaryOperatorKind.MOD,    misprint);
	}
	
	/**
	 * Operands must be structurally equal, and the left one must not be judged a constant
	 * expression given the variable cache.
	 */
	private static boolean equals(VariablesCache vars, CtExpression<?> a, CtExpression<?> b) {
		return RulesUtils.equals(a, b) && !RulesUtils.isConstantExpression(vars, a);
	}

	/**
	 * The CWE follows the pattern mapping: kinds mapped to alwaysFalse get 570, kinds mapped to
	 * alwaysTrue get 571, and misprint kinds get 0.
	 */
	private int getCwe(BinaryOperatorKind kind) {
		switch (kind) {
			case OR: case LT: case GT: case NE:
				return 570;
				
			case AND: case LE: case GE: case EQ:
				return 571;
				
			default:
				return 0;
		}
	}
	
	@Override
	public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
		if (operator.getKind() == BinaryOperatorKind.AND || operator.getKind() == BinaryOperatorKind.OR) {
			CtElement parent = operator.getParent();
			// A && b && c parses as (a && b) && c, so the inner operator returns here and only the
			// outermost operator of the chain is analyzed, once for the whole chain.
			if (parent instanceof CtBinaryOperator<?> && ((CtBinaryOperator<?>) parent).getKind() == operator.getKind()) {
				return;
			}

			// Each group is anchored at its earliest operand, which is also the message argument;
			// the remaining duplicates are attached as extra source positions.
			analyzeLogicalExpression(getDataFlow(), RulesUtils.getSubExpressions(operator.getKind(), operator), expressions -> patterns.get(operator.getKind())
							.add(expressions.get(0), expressions.get(0), RulesUtils.getOperatorText(operator.getKind()))
							.setCwe(getCwe(operator.getKind()))
							.addSourcePositions(expressions.subList(1, expressions.size()), getModule()));
			return;
		}
		else if (operator.getKind() == BinaryOperatorKind.EQ || operator.getKind() == BinaryOperatorKind.NE) {
			// For floating-point values, x == x and x != x depend on NaN, so identical operands
			// can be meaningful here.
			if (RulesUtils.isRealType(operator.getLeftHandOperand()) || RulesUtils.isBoxedRealType(operator.getLeftHandOperand())) {
				return;
			}
		}

		Pattern pattern = patterns.get(operator.getKind());
		if (pattern == null) {
			return;
		}
		
		// For a subtraction, the first invocation found in the left operand is recorded. If it
		// looks random, as in rnd.nextInt() - rnd.nextInt(), the two calls can differ and nothing
		// is reported.
		if (operator.getKind() == BinaryOperatorKind.MINUS) {
			MutableObject<CtInvocation<?>> inv = new MutableObject<>();
			if (operator.getLeftHandOperand() != null) {
				TreeIterator.forEach(operator.getLeftHandOperand(), (e, i) -> {
					if (e instanceof CtInvocation<?>) {
						inv.setValue((CtInvocation<?>) e);
						return false;
					}
					return true;
				});
			}
			if (inv.getValue() != null && isRandomInvocation(inv.getValue())) {
				return;
			}
		}
		
		if (equals(getDataFlow().getVariablesCache(), operator.getLeftHandOperand(), operator.getRightHandOperand())) {
			pattern.add(operator, operator.getLeftHandOperand(), RulesUtils.getOperatorText(operator.getKind())).setCwe(getCwe(operator.getKind()));
		}
	}

	/**
	 * Matches "random" case-insensitively in the qualified name of the target's type or in the
	 * method's simple name; a target of type java.util.Random therefore matches regardless of the
	 * method called.
	 */
	private static boolean isRandomInvocation(CtInvocation<?> invocation) {
		boolean flag = false;
		if (invocation.getTarget() != null && invocation.getTarget().getType() != null) {
			flag = invocation.getTarget().getType().getQualifiedName().toLowerCase().contains("random");
		}
		if (invocation.getExecutable() != null) {
			flag = flag || invocation.getExecutable().getSimpleName().toLowerCase().contains("random");
		}
		return flag;
	}

	/**
	 * Compares every pair i < j of operands. The inner scan for i stops after visiting a j whose
	 * operand modifies something. It also stops at an equal pair whose operand calls a method
	 * annotated as not pure. Each equal pair joins the first group that already holds i or j.
	 */
	static void analyzeLogicalExpression(DataFlow dfa, List<CtExpression<?>> expressions, Consumer<List<CtExpression<?>>> error) {
		List<Lazy<Boolean>> hasModifications = expressions.stream()
				.map(e -> Lazy.of(ModificationsScanner.hasAnyModification(e, dfa.getVariablesCache())))
				.collect(Collectors.toList());

		List<Set<Integer>> res = new ArrayList<>();
		for (int i = 0; i < expressions.size(); i++) {
			CtExpression<?> l = expressions.get(i);
			for (int j = i + 1; j < expressions.size(); j++) {
				CtExpression<?> r = expressions.get(j);
				if (equals(dfa.getVariablesCache(), l, r)) {
					if (l.getElements(new TypeFilter<>(CtInvocation.class)).stream()
							.map(dfa::getMethodAnnotation)
							.anyMatch(arg -> arg != null && !arg.getAnnotation().getPure())) {
						break;
					}
					
					int i_ = i, j_ = j;
					// For operands [a, b, a, a], the pair (0,2) creates {0,2} and the pair (0,3)
					// extends it to {0,2,3}. The pair (2,3) then finds that same set, so a single
					// group is reported.
					Optional<Set<Integer>> equal = res.stream().filter(s -> s.contains(i_) || s.contains(j_)).findFirst();
					if (equal.isPresent()) {
						equal.get().add(i);
						equal.get().add(j);
					}
					else {
						res.add(Sets.newHashSet(i, j));
					}
				}
				// For a && (x = f()) && a, the operand at index 1 modifies x, so the scan from
				// index 0 stops before it can pair index 0 with index 2.
				if (hasModifications.get(j).get()) {
					break;
				}
			}
		}
		
		// Indices are sorted so that each group's first element is its earliest operand, which the
		// callers use as the anchor.
		res.forEach(s -> error.accept(s.stream().sorted().map(expressions::get).collect(Collectors.toList())));
	}

}

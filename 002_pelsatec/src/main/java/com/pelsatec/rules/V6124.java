/*
 * Flags a variable of type char, byte, short or int (or their wrappers) that is declared or
 * assigned from a literal cast to one of those types, when the literal lies outside the cast
 * type's bounds in TYPE_SIZE. Both visit methods filter by the target's simple type name and skip
 * test sources. handleInputStatement then reads the first cast on the right-hand side, extracts
 * the literal value, unwrapping unary plus and minus, and compares it with the cast type's bounds
 * through outOfRange.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Pair;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtRHSReceiver;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtTypeReference;

/**
 * CWE: 197, 681
 * <p>
 * SAST ID: CERT-NUM12-J
 * <p>
 * Sec Code: SEC-OVERFLOW-OR-INT-UINT
 */
public class V6124 extends PelsaTecRule {
	private final Pattern rule = new PatternBuilder()
			.setMessage("Converting an integer literal to the type with a smaller value range" +
							" will result in overflow.")
			.setLevel(WarningLevel.LEVEL_1)
			.setCwe(681)
			.setCwe(197)
			.setSastId("CERT-NUM12-J")
			.setSecId("SEC-OVERFLOW-OR-INT-UINT")
			.build();

	/**
	 * Each key holds a primitive and its wrapper simple name, so both spellings look up the same
	 * bounds; each pair is used as an inclusive lower and upper limit.
	 */
	private static final Map<List<String>, Pair<Integer, Integer>> TYPE_SIZE = Map.of(
			Arrays.asList("char", "Character"), Pair.of(0, 65535),
			Arrays.asList("byte", "Byte"), Pair.of(-128, 255),
			Arrays.asList("short", "Short"), Pair.of(-32768, 32767),
			Arrays.asList("int", "Integer"), Pair.of(Integer.MIN_VALUE, Integer.MAX_VALUE)
	);

	@Override
	public <T, A extends T> void visitCtAssignment(final CtAssignment<T, A> assignment) {
		// When the assigned expression has no type, the fallback name matches no key, so the visit
		// stops at the next check.
		String type = Optional.of(assignment.getAssigned())
				.map(CtTypedElement::getType)
				.map(CtTypeReference::getSimpleName)
				.orElse("");
		if (!isTargetType(type) || isInsideTestSources(assignment)) {
			return;
		}
		handleInputStatement(assignment);
	}

	@Override
	public <T> void visitCtLocalVariable(final CtLocalVariable<T> localVariable) {
		if (!isTargetType(localVariable.getType().getSimpleName()) || isInsideTestSources(localVariable)) {
			return;
		}
		handleInputStatement(localVariable);
	}

	private void handleInputStatement(CtRHSReceiver<?> inputValue) {
		if (inputValue.getAssignment() == null) {
			return;
		}
		if (inputValue.getAssignment().getTypeCasts().isEmpty()) {
			return;
		}
		// Only the first cast is read, and it, not the variable's type, picks the range; e.g.
		// short s = (short) 40000 is reported because 40000 > 32767.
		CtTypeReference<?> castType = inputValue.getAssignment().getTypeCasts().get(0);
		String type = castType.getSimpleName();

		if (!isTargetType(type)) {
			return;
		}

		Optional<Number> currentExpression;
		// A unary operator is not a literal, so it goes through the recursive helper; for (short)
		// -40000 the operand gives 40000, negation yields -40000, which is below -32768, and a
		// warning follows.
		if (inputValue.getAssignment() instanceof CtUnaryOperator) {
			currentExpression = getTargetValueFromUnaryOperators(inputValue.getAssignment());
		} else {
			currentExpression = getTargetValue((CtExpression<?>) inputValue.getAssignment());
		}
		// A right-hand side that is not a literal, or a unary operator over one, gives an empty
		// value and is never reported.
		if (currentExpression.isPresent() && outOfRange(currentExpression.get(), type)) {
			rule.add(((CtElement) inputValue), inputValue);
		}
	}

	private Optional<Number> getTargetValue(CtExpression<?> expression) {
		Optional<Number> result = Optional.empty();
		if (expression instanceof CtLiteral) {
			final Object targetExpression = expression.getValueByRole(CtRole.VALUE);
			// A char literal becomes its numeric code so it can be compared like the number
			// literals, e.g. 'A' becomes 65.
			if (targetExpression instanceof Character) {
				result = Optional.of(((int) (char) (Character) targetExpression));
			} else if (targetExpression instanceof Number) {
				result = Optional.of((Number) expression.getValueByRole(CtRole.VALUE));
			}
		}
		return result;
	}

	/**
	 * Recurses through nested unary operators: negation flips the sign as a long, plus keeps the
	 * value, and any other operator such as ~ drops the value so nothing is reported.
	 */
	private Optional<Number> getTargetValueFromUnaryOperators(CtExpression<?> expression) {
		Optional<Number> currentExpression = getTargetValue(expression);
		if (currentExpression.isPresent()) {
			return currentExpression;
		}
		if (expression instanceof CtUnaryOperator) {
			CtUnaryOperator<?> unaryOperator = (CtUnaryOperator<?>) expression;
			currentExpression = getTargetValueFromUnaryOperators(unaryOperator.getOperand());
			if (currentExpression.isPresent()) {
				switch (unaryOperator.getKind()) {
					case NEG -> currentExpression = Optional.of(-currentExpression.get().longValue());
					case POS -> {
					}
					default -> currentExpression = Optional.empty();
				}
			}
		}
		return currentExpression;
	}

	private boolean isTargetType(String type) {
		for (List<String> types : TYPE_SIZE.keySet()) {
			if (types.contains(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares as long, so a floating literal is truncated first, e.g. 40000.7 is checked as
	 * 40000; a type that matches no key yields false.
	 */
	private boolean outOfRange(Number number, String type) {
		Pair<Integer, Integer> range = null;
		for (List<String> types : TYPE_SIZE.keySet()) {
			if (types.contains(type)) {
				range = TYPE_SIZE.get(types);
			}
		}
		return range != null && (number.longValue() < range.getLeft() || number.longValue() > range.getRight());
	}
}

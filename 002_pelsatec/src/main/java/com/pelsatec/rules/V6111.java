/*
 * Flags array creations whose size expression may take a negative value, and checks each dimension
 * on its own, so new int[a][b] can yield two warnings.
 */
package com.pelsatec.rules;

import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.core.Value;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Optional;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtNewArray;

public class V6111 extends PelsaTecRule {
	private final Pattern preciseRule;
	private final Pattern vagueRule;

	public V6111() {
		// One builder gives both patterns the same level and CWE, so they differ only in message.
		PatternBuilder builder = new PatternBuilder().setLevel(WarningLevel.LEVEL_1).setCwe(839);
		preciseRule = builder.setMessage("The value used as the size of an array could reach %s. Consider inspecting: %s.").build();
		vagueRule = builder.setMessage("The value used as the size of an array could reach negative value. Consider inspecting: %s.").build();
	}

	@Override
	public <T> void visitCtNewArray(CtNewArray<T> newArray) {
		List<CtExpression<Integer>> sizes = newArray.getDimensionExpressions();

		for (CtExpression<Integer> size : sizes) {

			// Only sizes that may take a known negative value are reported
			IntegerVirtualValue virtualInt = Optional.of(getValue(size))
					.filter(x -> !x.isEmpty())
					.map(Value::toInteger)
					.filter(x -> x.containsPreciseFromRange(Integer.MIN_VALUE, -1L))
					.orElse(null);

			// Sizes with no analyzed value, or with no known negative value, are skipped.
			if (virtualInt == null) continue;
			// When the analysis knows a precise minimum, it goes into the message; otherwise the
			// message without a number is used.
			if (virtualInt.minPrecise().isPresent()) {
				preciseRule.add(size, virtualInt.minPrecise().get(), size);
			} else {
				vagueRule.add(size, size);
			}
		}
	}
}

/*
 * Finds conditions repeated along an if/else-if chain. visitCtIf starts at the head of a chain and
 * collects the ||-operands of each condition. It then hands them to
 * V6001.analyzeLogicalExpression, whose duplicate groups reach add for reporting.
 */
package com.pelsatec.rules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;
import spoon.reflect.declaration.CtElement;

public class V6003 extends PelsaTecRule {
	
	private final Pattern rule = new PatternBuilder()
			.setMessage("The use of 'if (A) {...} else if (A) {...}' pattern was detected. There is a probability of logical error presence.")
			.setExtendedMessage("The use of 'if (%1$s) {...} else if (%1$s) {...}' pattern was detected. There is a probability of logical error presence.")
			.setCwe(570)
			.setSastId("CERT-MSC57-J")
			.build();
	
	/**
	 * Keeps one expression per enclosing if, compared by identity, so a repeat inside a single
	 * condition such as a || a does not count. At least two distinct ifs must remain; they are
	 * then sorted by line so the earliest becomes the anchor.
	 */
	private void add(List<CtExpression<?>> expressions) {
		expressions = expressions.stream()
				.collect(Collectors.groupingBy(e -> e.getParent(CtIf.class), IdentityHashMap::new, Collectors.toList()))
				.entrySet().stream()
				.flatMap(e -> Stream.of(e.getValue().get(0)))
				.collect(Collectors.toList());
		
		if (expressions.size() < 2) {
			return;
		}
		expressions.sort(Comparator.comparingInt(e -> e.getPosition().getLine()));
		this.rule.add(expressions.get(0), expressions.get(0)).addSourcePositions(expressions.subList(1, expressions.size()), getModule());
	}
	
	@Override
	public void visitCtIf(CtIf ifStatement) {
		if (ifStatement.getElseStatement() == null) {
			// Without an else branch there is no else-if chain to compare.
			return;
		}
		// Skip an if that is the only statement of the else block of another if.
		CtElement parent = ifStatement.getParent();
		if (parent instanceof CtBlock) {
			CtBlock<?> parentBlock = (CtBlock<?>) parent;
			// The outer if's visit already walks this chain, so starting again here would report
			// the same duplicates twice.
			if (parentBlock.getStatements().size() == 1 && parentBlock.getParent() instanceof CtIf
					&& ((CtIf) parentBlock.getParent()).getElseStatement() == parentBlock) {
				return;
			}
		}
		
		List<CtExpression<?>> expressions = new ArrayList<>();
		RulesUtils.getSubExpressions(BinaryOperatorKind.OR, ifStatement.getCondition(), expressions);
		CtIf elseIf = ifStatement;
		// The chain continues only while each else is a block with exactly one statement that is
		// an if; else { log(); if (a) ... } ends it.
		while (elseIf.getElseStatement() instanceof CtBlock<?>) {
			CtBlock<?> elseBlock = ((CtBlock<?>)elseIf.getElseStatement());
			if (elseBlock.getStatements().size() != 1) {
				break;
			}
			CtStatement st = elseBlock.getStatement(0);
			if (st instanceof CtIf) {
				elseIf = (CtIf) st;
				RulesUtils.getSubExpressions(BinaryOperatorKind.OR, elseIf.getCondition(), expressions);
			}
			else {
				break;
			}
		}
		
		V6001.analyzeLogicalExpression(getDataFlow(), expressions, this::add);
	}

}

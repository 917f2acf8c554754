/*
 * Flags a variable read in the condition of the if statement that directly follows an assignment
 * or initialized local declaration, when that read looks like a near-miss of the assigned variable
 * rather than the variable itself. Both visit callbacks pass each candidate to processAssignment,
 * which builds a Context (target path, the following CtIf, the right-hand side's path and a
 * WorkerStrategy chosen from the right-hand side and target type) and runs a MatchScanner over the
 * condition to collect suspicious reads. Reads are compared through VariablePath: EXACT means the
 * same declaration, SIMILAR means the same name under another prefix or a name within edit
 * distance 1 under the same prefix. The strategy can drop the case before and after scanning, then
 * adjusts each Match's level before one warning per match is added at the assignment's position.
 */
package com.pelsatec.rules;

import com.pelsatec.core.PointerVirtualValue;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.warnings.WarningLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.EarlyTerminatingScanner;

/**
 * Diagnostic rule: V6080
 */
public class V6080 extends PelsaTecRule {
	/**
	 * Identifies a variable by an optional qualifier (null for locals, "this", or a type's
	 * qualified name), its simple name and its resolved declaration; equality and hashing use only
	 * the declaration's identity.
	 */
	private static class VariablePath {
		public String prefix;
		public String name;
		public CtVariable<?> variable;

		/**
		 * Local declarations never carry a qualifier, so the prefix stays null.
		 */
		public static VariablePath split(CtLocalVariable<?> variable) {
			VariablePath path = new VariablePath();
			path.prefix = null;
			path.name = variable.getSimpleName();
			path.variable = variable.getReference().getDeclaration();
			return path;
		}

		/**
		 * Returns null for anything that is not a variable access, for field accesses whose target
		 * is neither this nor a type (such as obj.field), and for accesses without a variable
		 * reference.
		 */
		public static VariablePath split(CtElement expression) {
			if (!(expression instanceof CtVariableAccess)) {
				return null;
			}

			String target = null;
			if (expression instanceof CtFieldAccess) {
				CtExpression<?> targetExpression = ((CtFieldAccess) expression).getTarget();
				if (targetExpression instanceof CtThisAccess) {
					target = "this";
				} else if (targetExpression instanceof CtTypeAccess) {
					target = ((CtTypeAccess) targetExpression).getAccessedType().getQualifiedName();
				} else {
					return null;
				}
			}

			CtVariableReference<?> variable = ((CtVariableAccess) expression).getVariable();
			if (variable == null) {
				return null;
			}

			VariablePath path = new VariablePath();
			path.prefix = target;
			path.name = variable.getSimpleName();
			path.variable = variable.getDeclaration();
			return path;
		}

		/**
		 * Returns null when the paths are unrelated. Example: prefix "this" and name "size"
		 * against prefix null and name "size" gives SIMILAR; null/"count" against null/"cout" has
		 * distance 1 and also gives SIMILAR. Same prefix and same name but different declarations
		 * also falls into the distance branch with distance 0.
		 */
		public MatchType compareWith(VariablePath that) {
			if (Objects.equals(this, that)) {
				return MatchType.EXACT;
			} else if (!Objects.equals(prefix, that.prefix) && Objects.equals(name, that.name)) {
				return MatchType.SIMILAR;
			} else if (Objects.equals(prefix, that.prefix)) {
				final int maxDistance = 1;
				return RulesUtils.calculateLevenshteinDistance(name, that.name) <= maxDistance ? MatchType.SIMILAR : null;
			}

			return null;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			VariablePath that = (VariablePath) o;
			// Reference comparison on the declaration, so two paths with different prefixes are
			// still equal if they resolve to the same variable.
			return variable == that.variable;
		}

		@Override
		public int hashCode() {
			return variable.hashCode();
		}
	}

	private enum MatchType {
		SIMILAR,
		EXACT,
	}

	/**
	 * One suspicious read found in the condition; level starts at the rule's default and is moved
	 * by the strategy's postProcess.
	 */
	private static class Match {
		public VariablePath path;
		public CtExpression<?> expression;
		public MatchType type;
		public WarningLevel level = DEFAULT_WARNING_LEVEL;

		public void decreaseLevel() {
			level = level.decrease();
		}

		public void increaseLevel() {
			level = level.increase();
		}
	}

	/**
	 * Per-candidate state shared by the scanner and strategy; assignmentIndex is the assignment's
	 * position in parent and anchors every lookahead.
	 */
	private static class Context {
		private CtBlock<?> parent;
		private int assignmentIndex;
		public VariablePath targetPath;
		public CtTypeReference<?> targetType;
		public CtIf check;
		public VariablePath valuePath;
		public WorkerStrategy strategy;

		/**
		 * Returns null, meaning the candidate is skipped, when the assignment is not a direct
		 * statement of parent, when the next statement is not an if, when no strategy applies, or
		 * when the strategy suppresses before matching.
		 */
		public static Context initialize(
			VariablePath targetPath,
			CtTypeReference<?> targetType,
			CtStatement assignment,
			CtBlock<?> parent,
			DataFlow dataFlow
		) {
			Context context = new Context();
			context.parent = parent;
			context.targetPath = targetPath;
			context.targetType = targetType;

			context.assignmentIndex = parent.getStatements().indexOf(assignment);
			if (context.assignmentIndex < 0) {
				return null;
			}

			CtStatement nextStatement = context.lookahead(1);
			if (!(nextStatement instanceof CtIf)) {
				return null;
			}

			context.check = (CtIf) nextStatement;

			// The assigned value is taken as the last direct child of the statement, which is the
			// right-hand side of both an assignment and a local declaration.
			List<CtElement> assignmentNodes = assignment.getDirectChildren();
			CtExpression<?> assignmentRhs = (CtExpression<?>) assignmentNodes.get(assignmentNodes.size() - 1);
			context.strategy = WorkerStrategy.byExpression(assignmentRhs, targetType, dataFlow);
			if (context.strategy == null || context.strategy.trySuppressingBeforeMatching(context)) {
				return null;
			}

			// valuePath is non-null only when the right-hand side is itself a plain variable
			// access that split accepts; it is filled after trySuppressingBeforeMatching has run.
			context.valuePath = VariablePath.split(assignmentRhs);
			// Records whether the target is a local (anything but a field), later compared with
			// each match in trySuppressingAfterMatching.
			context.isLocalVariable = !(targetPath.variable instanceof CtField);
			return context;
		}

		/**
		 * Stays empty until processAssignment stores the collected matches.
		 */
		public Collection<Match> matches = Collections.emptyList();
		private boolean isLocalVariable = false;
		private boolean hasFlowControl = false;

		/**
		 * Offset relative to the assignment: -1 is the previous statement, 1 the checking if, 2
		 * the statement after it; out-of-range indexes give null.
		 */
		public CtStatement lookahead(int depth) {
			int index = assignmentIndex + depth;
			List<CtStatement> statements = parent.getStatements();
			return index >= 0 && index < statements.size() ? statements.get(index) : null;
		}
	}

	/**
	 * Routes both field reads and plain variable reads to onVariable; since the overrides do not
	 * call the superclass, the children of a read (such as its target) are not scanned further.
	 */
	private static abstract class VariableScanner<T> extends EarlyTerminatingScanner<T> {
		protected abstract void onVariable(CtVariableRead<?> variable);

		@Override
		public <R> void visitCtFieldRead(CtFieldRead<R> fieldRead) {
			onVariable(fieldRead);
		}

		@Override
		public <R> void visitCtVariableRead(CtVariableRead<R> variableRead) {
			onVariable(variableRead);
		}
	}

	/**
	 * Answers whether any read inside an element resolves to exactly the given declaration,
	 * stopping the scan at the first hit.
	 */
	private static class VariableUsageScanner extends VariableScanner<Boolean> {
		private final CtVariable<?> variable;

		/**
		 * Result is false when nothing matches, including when the scan never reaches a read.
		 */
		public static boolean hasUsages(CtElement block, CtVariable<?> variable) {
			VariableUsageScanner scanner = new VariableUsageScanner(variable);
			scanner.scan(block);
			return scanner.getResult();
		}

		public VariableUsageScanner(CtVariable<?> variable) {
			setResult(false);
			this.variable = variable;
		}

		@Override
		protected void onVariable(CtVariableRead<?> variable) {
			if (variable.getVariable().getDeclaration() == this.variable) {
				setResult(true);
				terminate();
			}
		}
	}

	/**
	 * Scans the if condition, adding SIMILAR reads to matchCollector; an EXACT read of the target
	 * or of the assigned value sets isSuppressed and stops the scan.
	 */
	private static class MatchScanner extends VariableScanner<Void> {
		private final Context context;
		private final Collection<Match> matchCollector;
		private boolean isSuppressed = false;

		public MatchScanner(Context context, Collection<Match> matchCollector) {
			this.context = context;
			this.matchCollector = matchCollector;
		}

		@Override
		protected void onVariable(CtVariableRead<?> variable) {
			VariablePath currentPath = VariablePath.split(variable);
			if (currentPath == null) {
				return;
			}

			MatchType type;
			// A read of the same variable the value came from counts as EXACT, since then the
			// condition checks the assigned value after all.
			if (context.valuePath != null && context.valuePath.compareWith(currentPath) == MatchType.EXACT) {
				type = MatchType.EXACT;
			} else {
				type = context.targetPath.compareWith(currentPath);
			}
			if (type == MatchType.EXACT) {
				isSuppressed = true;
				terminate();
			} else if (type != null && variable.getRoleInParent() != CtRole.TARGET) {
				if (type == MatchType.SIMILAR && matchCollector != null) {
					CtElement parent = variable.getParent();
					// Only operands of ==, !=, <, <=, > or >= qualify, and only when the opposite
					// operand has a type the strategy considers comparable with the target.
					if (!(parent instanceof CtBinaryOperator<?>)) {
						return;
					}

					CtBinaryOperator<?> operator = (CtBinaryOperator<?>) parent;
					if (!isComparisonOperator(operator)) {
						return;
					}

					// The opposite operand is found by identity: if the read is the left operand,
					// the right one is checked, otherwise the left.
					CtExpression<?> otherExpression = operator.getLeftHandOperand() == variable ? operator.getRightHandOperand() : operator.getLeftHandOperand();
					if (!context.strategy.isComparableWithTarget(context, otherExpression)) {
						return;
					}

					Match match = new Match();
					match.path = currentPath;
					match.expression = variable;
					match.type = type;
					matchCollector.add(match);
				}
			}
		}
	}

	/**
	 * Decides when a candidate is dropped and how levels change; the subclasses differ only in the
	 * type check for the other operand and in postProcess.
	 */
	private static abstract class WorkerStrategy {
		/**
		 * Returns null (no check) for constructor calls, this, array creation and constant
		 * expressions; primitive targets take the primitive strategy, and reference targets are
		 * dropped when data flow already knows the value is null or not null.
		 */
		public static WorkerStrategy byExpression(CtExpression<?> expression, CtTypeReference<?> targetType, DataFlow dataFlow) {
			if (expression instanceof CtConstructorCall ||
				expression instanceof CtThisAccess ||
				expression instanceof CtNewArray ||
				RulesUtils.isConstantExpression(dataFlow.getVariablesCache(), expression)
			) {
				return null;
			}

			if (targetType.isPrimitive()) {
				return PrimitiveWorkerStrategy.INSTANCE;
			}

			PointerVirtualValue pointer = dataFlow.getValue(expression).toPointer();
			if (pointer != null && (pointer.isNotNullPointer() || pointer.isNullPointer())) {
				return null;
			}

			return ReferenceWorkerStrategy.INSTANCE;
		}

		/**
		 * Returns true to drop the candidate when the previous statement assigns a SIMILAR
		 * variable, when the statement after the check is another if whose condition reads the
		 * target or value variable, or when a branch of the check is a statement list directly
		 * containing an if, loop or switch.
		 */
		public boolean trySuppressingBeforeMatching(Context context) {
			CtStatement previousStatement = context.lookahead(-1);
			if (previousStatement != null) {
				VariablePath previousPath = null;

				if (previousStatement instanceof CtLocalVariable) {
					previousPath = VariablePath.split((CtLocalVariable<?>) previousStatement);
				} else if (previousStatement instanceof CtAssignment) {
					CtAssignment<?, ?> assignment = (CtAssignment<?, ?>) previousStatement;
					previousPath = VariablePath.split(assignment.getAssigned());
				}

				// Example: "width1 = a; width2 = b; if (width1 > 0)" is dropped here, because the
				// previous target width1 is within distance 1 of width2.
				if (previousPath != null && previousPath.compareWith(context.targetPath) == MatchType.SIMILAR) {
					return true;
				}
			}

			CtStatement nextStatement = context.lookahead(2);
			if (nextStatement instanceof CtIf) {
				CtExpression<?> condition = ((CtIf) nextStatement).getCondition();
				if (VariableUsageScanner.hasUsages(condition, context.targetPath.variable) ||
					context.valuePath != null && VariableUsageScanner.hasUsages(condition, context.valuePath.variable)
				) {
					return true;
				}
			}

			Predicate<CtStatement> complexBranchPredicate = (branch) -> {
				if (branch instanceof CtStatementList) {
					for (CtStatement statement : (CtStatementList) branch) {
						if (statement instanceof CtIf ||
							statement instanceof CtLoop ||
							statement instanceof CtSwitch
						) {
							return true;
						}
					}
				}

				return false;
			};

			return anyBranchMatches(context.check, complexBranchPredicate);
		}

		/**
		 * Keeps the warning when a branch ends with flow control or reads the target; otherwise
		 * drops it unless some match differs from the target in being a field versus a local.
		 */
		public boolean trySuppressingAfterMatching(Context context) {
			if (context.hasFlowControl || anyBranchMatches(context.check, (it) -> VariableUsageScanner.hasUsages(it, context.targetPath.variable))) {
				return false;
			}

			for (Match match : context.matches) {
				boolean matchedLocalVariable = !(match.path.variable instanceof CtField);
				if (matchedLocalVariable != context.isLocalVariable) {
					return false;
				}
			}

			return true;
		}

		public abstract boolean isComparableWithTarget(Context context, CtExpression<?> expression);
		public abstract void postProcess(Context context);
	}

	/**
	 * Strategy for primitive targets, where the other operand must be number-like.
	 */
	private static class PrimitiveWorkerStrategy extends WorkerStrategy {
		public static final WorkerStrategy INSTANCE = new PrimitiveWorkerStrategy();

		@Override
		public boolean isComparableWithTarget(Context context, CtExpression<?> expression) {
			return expression.getType() != null && isNumberLike(expression.getType());
		}

		@Override
		public void postProcess(Context context) {
			if (context.hasFlowControl) {
				for (Match match : context.matches) {
					match.increaseLevel();
				}
			}

			for (Match match : context.matches) {
				if (anyBranchMatches(context.check, (it) -> VariableUsageScanner.hasUsages(it, match.path.variable))) {
					match.increaseLevel();
				} else {
					match.decreaseLevel();
				}
			}
		}
	}

	/**
	 * Strategy for reference targets, where the other operand's type must be comparable with the
	 * target type.
	 */
	private static class ReferenceWorkerStrategy extends WorkerStrategy {
		public static final WorkerStrategy INSTANCE = new ReferenceWorkerStrategy();

		@Override
		public boolean isComparableWithTarget(Context context, CtExpression<?> expression) {
			return expression.getType() != null && areComparable(expression.getType(), context.targetType);
		}

		/**
		 * When a branch ends with flow control or reads the target, every match is raised once and
		 * nothing else changes.
		 */
		@Override
		public void postProcess(Context context) {
			if (context.hasFlowControl || anyBranchMatches(context.check, (it) -> VariableUsageScanner.hasUsages(it, context.targetPath.variable))) {
				for (Match match : context.matches) {
					match.increaseLevel();
				}

				return;
			}

			// Otherwise each match is lowered once, and once more if a branch of the check reads
			// the matched variable.
			for (Match match : context.matches) {
				match.decreaseLevel();
			}

			for (Match match : context.matches) {
				if (anyBranchMatches(context.check, (it) -> VariableUsageScanner.hasUsages(it, match.path.variable))) {
					match.decreaseLevel();
				}
			}
		}
	}

	private static final WarningLevel DEFAULT_WARNING_LEVEL = WarningLevel.LEVEL_2;

	/**
	 * An absent then or else branch is skipped rather than passed to the predicate.
	 */
	private static boolean anyBranchMatches(CtIf ifStatement, Predicate<CtStatement> predicate) {
		return (ifStatement.getThenStatement() != null && predicate.test(ifStatement.getThenStatement()))
			|| (ifStatement.getElseStatement() != null && predicate.test(ifStatement.getElseStatement()));
	}

	private static boolean isComparisonOperator(CtBinaryOperator<?> operator) {
		switch (operator.getKind()) {
			case EQ:
			case NE:
			case GT:
			case GE:
			case LT:
			case LE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Unboxes first, so Integer counts like int; boolean and every non-primitive name give false.
	 */
	private static boolean isNumberLike(CtTypeReference<?> type) {
		String name = type.unbox().getQualifiedName();
		return Objects.equals(name, "byte") ||
			Objects.equals(name, "char") ||
			Objects.equals(name, "short") ||
			Objects.equals(name, "int") ||
			Objects.equals(name, "long") ||
			Objects.equals(name, "float") ||
			Objects.equals(name, "double");
	}

	/**
	 * "<nulltype>" is the type of a null literal, which is comparable with any non-primitive;
	 * otherwise a subtype relation in either direction or two number-like types are required.
	 */
	private static boolean areComparable(CtTypeReference<?> first, CtTypeReference<?> second) {
		if (first == null || second == null) {
			return false;
		}

		return Objects.equals(first.getQualifiedName(), "<nulltype>") && !second.isPrimitive() ||
			Objects.equals(second.getQualifiedName(), "<nulltype>") && !first.isPrimitive() ||
			first.isSubtypeOf(second) ||
			second.isSubtypeOf(first) ||
			(isNumberLike(first) && isNumberLike(second));
	}

	/**
	 * Single warning pattern shared by every match this rule reports.
	 */
	private final Pattern warning = new PatternBuilder()
		.setMessage("Consider checking for misprints. It's possible that an assigned variable should be checked in the next condition.")
		.setLevel(DEFAULT_WARNING_LEVEL)
		.setCwe(697)
		.build();

	/**
	 * Drives one candidate: build the context, scan the condition, stop on suppression or no
	 * match, record flow control in the branches, let the strategy suppress or adjust levels, then
	 * report each match.
	 */
	private void processAssignment(VariablePath targetPath, CtTypeReference<?> targetType, CtStatement assignment, CtBlock<?> parent) {
		if (targetPath == null || targetType == null) {
			return;
		}

		// With a one-character name, every other one-character name under the same prefix is
		// within distance 1, so such targets are skipped.
		if (targetPath.name.length() <= 1) {
			return;
		}

		Context context = Context.initialize(targetPath, targetType, assignment, parent, getDataFlow());
		if (context == null) {
			return;
		}

		Collection<Match> matches = new LinkedList<>();
		MatchScanner scanner = new MatchScanner(context, matches);
		scanner.scan(context.check.getCondition());
		if (scanner.isSuppressed || matches.isEmpty()) {
			return;
		}

		context.matches = matches;
		// Must be set before trySuppressingAfterMatching and postProcess, which both read it.
		context.hasFlowControl = anyBranchMatches(context.check, RulesUtils::endsWithFlowControl);
		if (context.strategy.trySuppressingAfterMatching(context)) {
			return;
		}

		context.strategy.postProcess(context);
		// The warning points at the suspicious read, with the assignment added as a further source
		// position and the level chosen by postProcess.
		for (Match match : context.matches) {
			warning.add(match.expression)
				.addSourcePosition(assignment, getModule())
				.setLevel(match.level);
		}
	}

	/**
	 * True when a neighbouring statement in the block spans exactly the same source range, which
	 * marks one of several variables defined by a single declaration; invalid positions or a
	 * missing index give false.
	 */
	private static boolean isCompoundVariableDefinition(CtLocalVariable<?> statement) {
		CtBlock<?> parent = (CtBlock<?>) statement.getParent();
		int indexInParent = parent.getStatements().indexOf(statement);
		if (indexInParent < 0) {
			return false;
		}

		SourcePosition statementPosition = statement.getPosition();
		if (!statementPosition.isValidPosition()) {
			return false;
		}

		if (indexInParent >= 1) {
			SourcePosition previousPosition = parent.getStatement(indexInParent - 1).getPosition();
			if (previousPosition.isValidPosition() &&
				previousPosition.getSourceStart() == statementPosition.getSourceStart() &&
				previousPosition.getSourceEnd() == statementPosition.getSourceEnd()
			) {
				return true;
			}
		}

		if (indexInParent < parent.getStatements().size() - 1) {
			SourcePosition nextPosition = parent.getStatement(indexInParent + 1).getPosition();
			return nextPosition.isValidPosition() &&
				nextPosition.getSourceStart() == statementPosition.getSourceStart() &&
				nextPosition.getSourceEnd() == statementPosition.getSourceEnd();
		}

		return false;
	}

	/**
	 * Visit callback
	 *
	 * @param localVariable
	 *            Visited element
	 * @param <T>
	 *            Expression result type
	 */
	public <T> void visitCtLocalVariable(CtLocalVariable<T> localVariable) {
		// Declarations without an initializer assign nothing, so there is no value for the next
		// condition to check.
		if (localVariable.getAssignment() == null) {
			return;
		}

		CtElement parent = localVariable.getParent();
		// Only statements directly inside a block have a following statement to inspect;
		// multi-variable declarations are skipped.
		if (!(parent instanceof CtBlock) || isCompoundVariableDefinition(localVariable)) {
			return;
		}

		VariablePath path = VariablePath.split(localVariable);
		processAssignment(path, localVariable.getType(), localVariable, (CtBlock<?>) parent);
	}

	/**
	 * Visit callback
	 *
	 * @param assignment
	 *            Visited element
	 * @param <T>
	 *            Expression result type
	 * @param <A>
	 *            Assigned value type
	 */
	public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignment) {
		// Chained assignments such as a = b = c are skipped, detected by the right-hand side being
		// another assignment.
		List<CtElement> children = assignment.getDirectChildren();
		if (children.get(children.size() - 1) instanceof CtAssignment<?, ?>) {
			return;
		}

		CtElement parent = assignment.getParent();
		if (!(parent instanceof CtBlock)) {
			return;
		}

		// split returns null for unsupported left-hand sides such as array elements or fields of
		// other objects, and processAssignment then returns at once.
		CtExpression<T> assignmentLhs = assignment.getAssigned();
		VariablePath path = VariablePath.split(assignmentLhs);
		processAssignment(path, assignmentLhs.getType(), assignment, (CtBlock<?>) parent);
	}
}

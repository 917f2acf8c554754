/*
 * Reports read or available calls on a Closeable after it has been closed, either explicitly
 * through close() or at the end of a try-with-resources body. Both visitors collect such later
 * uses through DataFlow.getReachableUsages, filtered by filterToInvocations, and store them per
 * method in warnings. Because the rule also runs in unreachable code, visitCtInvocation removes
 * any stored use that turns out to be dead. exit reports what is left when the method's visit
 * ends, so warnings must be collected before the method is exited.
 */
package com.pelsatec.rules;

import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.warnings.WarningLevel;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtResource;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;

/**
 * CWE: 672
 * <p>
 * SecCode: SEC-MEMORY
 */
public class V6128 extends PelsaTecRule {
	private final Pattern rule = new PatternBuilder()
			.setMessage("The use of a 'Closable' object after it has been closed can lead to an exception.")
			.setCwe(672)
			.setSecId("SEC-MEMORY")
			.setLevel(WarningLevel.LEVEL_2)
			.build();

	/**
	 * Keyed by identity so that methods are told apart by object rather than by Spoon's structural
	 * equality; each Usage pairs a close point with its later uses.
	 */
	private final Map<CtMethod<?>, List<Usage>> warnings = new IdentityHashMap<>();

	public void visitCtTryWithResource(CtTryWithResource tryWithResource) {
		if (isInsideTestSources(tryWithResource)) {
			return;
		}
		if (getDataFlow().isUnreachable()) {
			return;
		}
		CtMethod<?> method = tryWithResource.getParent(CtMethod.class);
		if (method == null) {
			return;
		}
		DataFlow dataflow = getJavaDataFlow();
		if (dataflow == null) {
			return;
		}
		List<CtResource<?>> resources = tryWithResource.getResources();
		for (CtResource<?> resource : resources) {
			if (!(resource instanceof CtVariable)) {
				continue;
			}
			CtVariable<?> resourceVariable = (CtVariable<?>) resource;
			// Only invocations accepted by filterToInvocations come back as usages.
			List<CtElement> usages = dataflow.getReachableUsages(resourceVariable.getReference(), this::filterToInvocations);
			CtBlock<?> block = tryWithResource.getBody();
			// Uses inside the body happen while the resource is open; only those outside it come
			// after the automatic close.
			List<CtElement> usagesOutsideOfTry = usages.stream()
					.filter(usage -> !usage.hasParent(block))
					.collect(Collectors.toList());
			if (!usagesOutsideOfTry.isEmpty()) {
				saveWarning(tryWithResource, usagesOutsideOfTry);
			}
		}
	}

	@Override
	public <T> void visitCtInvocation(final CtInvocation<T> inv) {
		if (isInsideTestSources(inv)) {
			return;
		}
		if (getDataFlow().isUnreachable()) {
			// In unreachable code no new warnings are made: the visited call, if stored as a use,
			// is dead and removed, and a Usage left with no uses is dropped so exit skips it.
			List<Usage> possibleWarnings = warnings.get(inv.getParent(CtMethod.class));
			if (possibleWarnings == null) {
				return;
			}
			Optional<Usage> deadUsage = possibleWarnings.stream()
					.filter(element -> element.getUsages().contains(inv))
					.findFirst();
			if (deadUsage.isEmpty()) {
				return;
			}
			Usage dead = deadUsage.get();
			dead.getUsages().removeIf(element -> element.equals(inv));
			if (dead.getUsages().isEmpty()) {
				possibleWarnings.remove(dead);
			}
			return;
		}
		if (!inv.getExecutable().getSimpleName().equals("close")) {
			return;
		}
		CtTypeReference<?> declaringType = inv.getExecutable().getDeclaringType();
		if (declaringType == null) {
			return;
		}
		// The declaring type of close must be a subtype of java.io.Closeable, e.g.
		// InputStream.close qualifies while close on an unrelated class does not.
		if (!declaringType.isSubtypeOf(inv.getFactory().Type().createReference(Closeable.class))) {
			return;
		}
		DataFlow dataflow = getJavaDataFlow();
		if (dataflow == null) {
			return;
		}
		CtExpression<?> target = inv.getTarget();
		if (!(target instanceof CtVariableAccess)) {
			return;
		}
		CtVariableReference<?> variable = ((CtVariableAccess<?>) target).getVariable();
		CtVariable<?> declaration = variable.getDeclaration();
		// Fields are ignored; only locals and parameters are checked.
		if (!(declaration instanceof CtLocalVariable) && !(declaration instanceof CtParameter)) {
			return;
		}
		CtMethod<?> method = inv.getParent(CtMethod.class);
		if (method == null) {
			return;
		}
		List<CtElement> reachableUsages = dataflow.getReachableUsages(variable, this::filterToInvocations);
		if (!reachableUsages.isEmpty()) {
			saveWarning(inv, reachableUsages);
		}
	}

	private boolean filterToInvocations(final CtVariableReference<?> reference) {
		// Accepts a variable reference only where it is the receiver of a call whose name starts
		// with read or available, e.g. in.read() or in.available(); in.close() or passing in as an
		// argument gives false.
		if (reference.getParent() instanceof CtVariableAccess &&
				reference.getParent().getRoleInParent() == CtRole.TARGET) {
			CtInvocation<?> invocation = reference.getParent(CtInvocation.class);
			if (invocation == null) {
				return false;
			}
			CtExecutableReference<?> executable = invocation.getExecutable();
			if (executable == null) {
				return false;
			}
			return StringUtils.startsWithAny(executable.getSimpleName(), "read", "available");
		}
		return false;
	}

	private void saveWarning(CtElement position, List<CtElement> additional) {
		// IdentityHashMap allows a null key, so an element outside any method is stored under
		// null.
		CtMethod<?> method = position.getParent(CtMethod.class); // accepted null
		List<Usage> methodWarnings = warnings.computeIfAbsent(method, ignore -> new ArrayList<>());
		methodWarnings.add(new Usage(position, additional));
	}

	@Override
	public void exit(CtElement e) {
		if (e instanceof CtMethod) {
			CtMethod<?> method = (CtMethod<?>) e;
			List<Usage> positions = warnings.get(method);
			if (positions == null) {
				return;
			}
			for (Usage position : positions) {
				// Entries emptied by unreachable-code pruning are skipped.
				if (position.getUsages().isEmpty()) {
					continue;
				}
				// The warning sits on the close call or the try statement, and every later use is
				// added as an extra source position.
				WarningAdapter warning = rule.add(position.getCloseStatement());
				position.getUsages().forEach(p -> warning.addSourcePosition(p, getModule()));
				warnings.remove(method);
			}
		}
	}

	@Override
	public boolean isEnabledInUnreachableCode() {
		return true;
	}

	private static class Usage {
		private final CtElement closeStatement;
		private final List<CtElement> usages;

		public Usage(CtElement closeStatement, List<CtElement> usages) {
			this.closeStatement = closeStatement;
			this.usages = usages;
		}

		public CtElement getCloseStatement() {
			return closeStatement;
		}

		public List<CtElement> getUsages() {
			return usages;
		}
	}
}

/*
 * Configures an insecure-deserialization taint rule. Its sinks carry NATIVE_DESERIALIZATION_SINK
 * and only web data counts as a source. Its strategy marks nothing as sanitized, so buildRule
 * decides for each finding instead. buildRule looks at the constructor call receiving the tainted
 * value and reports a direct ObjectInputStream. For a subclass, it inspects the
 * resolveClass(ObjectStreamClass) override. The finding is dropped when that override tests the
 * class with contains, equals or startsWith inside an if whose then-branch throws.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.matcher.InvocationMatcher;
import com.pelsatec.annotation.matcher.builder.InvocationMatcherBuilder;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V5333 extends TaintRule {

    private final PelsaTecRule.PatternBuilder ruleBuilder = new PelsaTecRule.PatternBuilder()
            .setCwe(502)
            .setSastId("CERT-SER12-J")
            .setSecId("SEC-TAINT")
            .setMessage("Possible insecure deserialization vulnerability. " +
                    "Potentially tainted data is used to create an object during deserialization.");

    /**
     * Matched by method name alone with any parameters, so any contains, equals or startsWith call
     * counts as a check, whatever its receiver.
     */
    private static final List<InvocationMatcher> INVOCATION_MATCHERS = List.of(
            new InvocationMatcherBuilder("contains").anyParameters().build(),
            new InvocationMatcherBuilder("equals").anyParameters().build(),
            new InvocationMatcherBuilder("startsWith").anyParameters().build()
    );

    /**
     * Lets a check on the parameter's getName() result count as a check on the parameter itself.
     */
    private static final InvocationMatcher GETNAME_MATCHER = new InvocationMatcherBuilder("getName").anyParameters().build();

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new TaintRule.DefaultStrategy() {
            @Override
            public boolean isStringsOnly() {
                return false;
            }

            @Override
            public boolean isSanitized(CtElement el, Context context) {
                // Nothing is sanitized during the scan; suppression happens only in buildRule.
                return false;
            }
        };
    }

    @Override
    protected PelsaTecRule.@Nullable Pattern buildRule(TaintResult res, String prefix, String type, CtElement sink) {
        CtElement expParent = sink.getParent();
        // A sink whose parent is not a constructor call yields null, so no finding is built. An
        // unresolved type or type declaration below also yields null.
        if (!(expParent instanceof CtConstructorCall)) return null;
        CtConstructorCall<?> constCall = (CtConstructorCall<?>) expParent;
        CtTypeReference<?> expType = constCall.getType();
        if (expType == null) return null;
        CtType<?> declaredType = expType.getTypeDeclaration();
        if (declaredType == null) return null;

        // A plain ObjectInputStream has no custom resolveClass here, so the finding is reported
        // straight away.
        if (declaredType.getQualifiedName().equals("java.io.ObjectInputStream")) {
            return super.buildRule(res, prefix, type, sink);
        }

        // Picks the first method named resolveClass that takes exactly one
        // java.io.ObjectStreamClass parameter. Other overloads are ignored, and a parameter with a
        // null type is filtered out rather than dereferenced.
        CtMethod<?> targetMethod = declaredType.getMethodsByName("resolveClass").stream()
                .filter(method -> method.getParameters().size() == 1 &&
                        method.getParameters().get(0).getType() != null &&
                        method.getParameters().get(0).getType().getQualifiedName().equals("java.io.ObjectStreamClass"))
                .findFirst()
                .orElse(null);
        // A subclass without such an override does no class filtering here, so the finding stands.
        if (targetMethod == null) {
            return super.buildRule(res, prefix, type, sink);
        }

        // A heuristic answer of true suppresses the finding by returning null; false reports it.
        if (isObjectCheckedInResolveMethodHeuristic(targetMethod)) {
            return null;
        } else {
            return super.buildRule(res, prefix, type, sink);
        }
    }

    private boolean isObjectCheckedInResolveMethodHeuristic(CtMethod<?> method) {
        DataFlow javaDataFlow = getJavaDataFlow();
        // Without data-flow information the usages cannot be inspected, and the answer leans
        // toward suppression.
        if (javaDataFlow == null) {
            return true;
        }

        CtParameter<?> param = method.getParameters().get(0);
        List<CtVariableAccess<?>> paramUsages = javaDataFlow.getVariableUsagesWithDependencies(param, method);

        // The first verification call met decides the result, even when a later usage holds a
        // different check. Usages whose parent is not a call are skipped.
        for (CtVariableAccess<?> paramUsage : paramUsages) {
            CtElement usageParent = paramUsage.getParent();
            if (usageParent instanceof CtInvocation) {
                CtInvocation<?> invocation = (CtInvocation<?>) usageParent;
                if (isVerificationInvocation(invocation)) {
                    // Covers the parameter as receiver or argument of the check, e.g.
                    // allowed.contains(desc).
                    return isInvocationInTargetPosition(invocation);
                }

                // Example: in if (!allowed.contains(desc.getName())) throw ..., the usage's parent
                // is the getName call. Its parent is contains, which sits in an if whose
                // then-branch throws, so the result is true.
                if (!GETNAME_MATCHER.matches(invocation)) continue;
                CtElement parentElement = usageParent.getParent();
                if (parentElement instanceof CtInvocation) {
                    CtInvocation<?> parentInvocation = (CtInvocation<?>) parentElement;
                    if (isVerificationInvocation(parentInvocation)) {
                        return isInvocationInTargetPosition(parentInvocation);
                    }
                }
            }
        }

        return false;
    }

    private boolean isVerificationInvocation(CtInvocation<?> invocation) {
        for (InvocationMatcher matcher : INVOCATION_MATCHERS) {
            if (matcher.matches(invocation)) {
                return true;
            }
        }

        return false;
    }

    private boolean isInvocationInTargetPosition(CtInvocation<?> invocation) {
        // Looks up an enclosing if, bounded by the invocation's enclosing block; with none found
        // the check does not count.
        CtIf invParent = RulesUtils.getParentBounded(invocation, invocation.getParent(CtBlock.class), CtIf.class);
        if (invParent == null) return false;
        // Any throw anywhere inside the then-branch counts, nested ones included. A throw only in
        // the else-branch gives false.
        return !invParent.getThenStatement().getElements(new TypeFilter<>(CtThrow.class)).isEmpty();
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        // Throws if asked, because this rule has no sanitization flag and its strategy already
        // answers false to isSanitized.
        throw new UnsupportedOperationException("Shouldn't be used");
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.NATIVE_DESERIALIZATION_SINK;
    }

    @Override
    protected PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected boolean isOnlyWebSource() {
        // Only web-facing data is taken as a source for this rule.
        return true;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        return "Possible insecure deserialization vulnerability. " +
                "Potentially tainted data " + prefix + " '%s' " + type + " is used to deserialize an object.";
    }

}

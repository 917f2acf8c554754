/*
 * Rules built on this base find their sinks while the scanner visits calls: visitCtInvocation and
 * visitCtConstructorCall hand each call to visitSinkCandidate, findSinks picks the arguments of a
 * flagged call, and visitTaintedElement runs the data flow's taint scan on each argument with the
 * strategy from getStrategy. Buildrule turns each tainted result into a pattern, whose warning is
 * added for the argument and the result's sink element and carries the position of each source.
 * DefaultStrategy is an inner class, so its source, sink and sanitization answers call back into
 * the enclosing rule's abstract flags and overridable hooks, which is how subclasses tune the
 * analysis.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.TaintSource;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtTypeInformation;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;

/**
 * Base of the taint rules. A call that carries the rule's sink flag hands its sink arguments to the
 * Java taint analysis; every source found on the way back gives a warning at the argument. Sources
 * are calls flagged COMMON_SOURCE (WEB_SOURCE for web-only rules) and parameters of main, of
 * controller methods and of public methods.
 */
public abstract class TaintRule extends PelsaTecRule {

    /**
     * Supplies the builder that buildRule configures with the extended message.
     */
    protected abstract PatternBuilder getPatternBuilder();

    protected abstract FlagAnnotation getSanitizationAnnotation();

    protected abstract FlagAnnotation getSinkAnnotation();

    /**
     * The message with a quoted '%s' for the tainted sink, placed between prefix and type.
     */
    protected abstract String getExtendedMessage(String prefix, String type);

    /**
     * Called once for each scanned argument, so the default makes a new DefaultStrategy every
     * time.
     */
    protected TaintRuleStrategy getStrategy() {
        return new DefaultStrategy();
    }

    protected boolean isSink(CtElement element) {
        return hasAnnotation(element, getSinkAnnotation());
    }

    /**
     * Only calls flagged WEB_SOURCE and parameters of controller methods are sources.
     */
    protected boolean isOnlyWebSource() {
        return false;
    }

    protected boolean isPublicConsideredSource() {
        return true;
    }

    protected boolean isMainConsideredSource() {
        return true;
    }

    /**
     * Lets a subclass exclude single parameters of public methods; it is asked last, after the
     * method is known to be public.
     */
    protected boolean useAsPublicConsideredSource(CtParameterReference<?> parameter, CtExecutable<?> executable) {
        return true;
    }

    /**
     * A last filter on flagged calls, applied before any argument is scanned.
     */
    protected boolean isInvocationCorrectHook(CtAbstractInvocation<?> inv) {
        return true;
    }

    /**
     * Source calls in test sources bring no outside data.
     */
    protected boolean isIgnoredSourceInvocation(CtInvocation<?> invocation) {
        return isInsideTestSources(invocation);
    }

    protected Predicate<CtTypeReference<?>> ignorePrimitives() {
        return CtTypeInformation::isPrimitive;
    }

    /**
     * The arguments that the sink flags name (first, second, target, varargs); all arguments when
     * there is none.
     */
    protected Collection<CtExpression<?>> findSinks(@NotNull CtAbstractInvocation<?> inv) {
        List<CtExpression<?>> arguments = inv.getArguments();
        boolean first = hasAnnotation(inv, FlagAnnotation.FIRST_ARGUMENT_SINK);
        boolean second = hasAnnotation(inv, FlagAnnotation.SECOND_ARGUMENT_SINK);
        boolean target = hasAnnotation(inv, FlagAnnotation.TARGET_SINK);
        boolean varargs = hasAnnotation(inv, FlagAnnotation.VARARGS_SINK);
        // With no argument flag the call's whole argument list is returned, e.g. all three
        // arguments of foo(a, b, c).
        if (!first && !second && !target && !varargs) {
            return arguments;
        }
        // A linked set keeps flag order and drops repeats, as when FIRST_ARGUMENT_SINK and
        // VARARGS_SINK both pick the only argument of a one-parameter method.
        Set<CtExpression<?>> sinks = new LinkedHashSet<>();
        if (first && !arguments.isEmpty()) {
            sinks.add(arguments.get(0));
        }
        if (second && arguments.size() > 1) {
            sinks.add(arguments.get(1));
        }
        // Constructor calls never add a target.
        if (target && inv instanceof CtInvocation<?> invocation && invocation.getTarget() != null) {
            sinks.add(invocation.getTarget());
        }
        if (varargs) {
            // The last declared parameter is the varargs one: for m(String f, Object... r)
            // firstVararg is 1, so m(x, y, z) gives y and z and m(x) gives an empty sublist
            // through the min; with no parameters max keeps it at 0.
            int firstVararg = Math.max(0, inv.getExecutable().getParameters().size() - 1);
            sinks.addAll(arguments.subList(Math.min(firstVararg, arguments.size()), arguments.size()));
        }
        return sinks;
    }

    /**
     * The pattern of one warning, or null for none.
     */
    protected Pattern buildRule(TaintResult res, String prefix, String type, CtElement sink) {
        // The base ignores res and sink; an override may return null to drop a warning, which
        // visitTaintedElement then skips.
        return getPatternBuilder().setExtendedMessage(getExtendedMessage(prefix, type)).build();
    }

    protected void visitTaintedElement(CtElement tainted) {
        List<TaintResult> results = getJavaDataFlow().scanTaint(tainted, getStrategy(), getClass());
        // A null result list makes no warning.
        if (results == null) {
            return;
        }
        for (TaintResult result : results) {
            if (!result.isTainted()) {
                continue;
            }
            CtElement sink = result.getSinkElement();
            // Prefix and type describe the result's sink element, e.g. "in the" and "parameter"
            // for a parameter read, "from the" and "method call" for an invocation.
            Pattern pattern = buildRule(result, getPrefixForMessage(sink), getTypeForMessage(sink), sink);
            if (pattern == null) {
                continue;
            }
            // Every source of the result is added to this one warning as a position in the current
            // module.
            WarningAdapter warning = pattern.add(tainted, sink);
            for (TaintSource source : result.getSources()) {
                warning.addSourcePosition(source.getElement(), getModule());
            }
        }
    }

    protected String getPrefixForMessage(CtElement element) {
        return getVariable(element) != null ? "in the" : "from the";
    }

    /**
     * Parameter and field references are checked before the general variable case because both are
     * variable references too; an element without a variable falls to the call kinds, then to
     * "expression".
     */
    protected String getTypeForMessage(CtElement element) {
        CtVariableReference<?> variable = getVariable(element);
        if (variable instanceof CtParameterReference) {
            return "parameter";
        }
        if (variable instanceof CtFieldReference) {
            return "field";
        }
        if (variable != null) {
            return "variable";
        }
        if (element instanceof CtInvocation) {
            return "method call";
        }
        if (element instanceof CtConstructorCall) {
            return "constructor call";
        }
        return "expression";
    }

    /**
     * Covers both a use (a variable access) and a declaration of a variable; any other element
     * gives null.
     */
    private static CtVariableReference<?> getVariable(CtElement element) {
        if (element instanceof CtVariableAccess<?> access) {
            return access.getVariable();
        }
        if (element instanceof CtVariable<?> variable) {
            return variable.getReference();
        }
        return null;
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> inv) {
        // Super first scans the call's target and arguments, so calls nested in them are checked
        // before this one.
        super.visitCtInvocation(inv);
        visitSinkCandidate(inv);
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> inv) {
        super.visitCtConstructorCall(inv);
        visitSinkCandidate(inv);
    }

    private void visitSinkCandidate(CtAbstractInvocation<?> inv) {
        // Without a data flow no sink is checked; isSink runs before the hook, so the hook sees
        // only flagged calls.
        if (getJavaDataFlow() != null && isSink(inv) && isInvocationCorrectHook(inv)) {
            findSinks(inv).forEach(this::visitTaintedElement);
        }
    }

    /**
     * Sources, sinks and sanitization of the rule, read from the flags on the model.
     */
    protected class DefaultStrategy extends TaintRuleStrategy {

        @Override
        public boolean isSource(CtElement element, CtExecutable<?> elementExecutable) {
            // Order decides the answer: a controller method's parameters are sources even for
            // web-only rules, web-only rules stop right after, and main comes before the public
            // test, so a public main follows isMainConsideredSource alone.
            if (element instanceof CtParameterReference<?> parameter) {
                if (elementExecutable == null) {
                    return false;
                }
                if (hasAnnotation(elementExecutable, FlagAnnotation.CONTROLLER_METHOD)) {
                    return true;
                }
                if (isOnlyWebSource()) {
                    return false;
                }
                if (hasAnnotation(elementExecutable, FlagAnnotation.MAIN_METHOD)) {
                    return isMainConsideredSource();
                }
                // Requires a CtMethod, so constructor and lambda parameters never count as public
                // sources.
                return isPublicConsideredSource() && elementExecutable instanceof CtMethod<?> method && method.isPublic()
                        && useAsPublicConsideredSource(parameter, elementExecutable);
            }
            if (element instanceof CtAbstractInvocation) {
                // Only method invocations can be ignored this way; a flagged constructor call in
                // test sources is still a source.
                if (element instanceof CtInvocation<?> invocation && isIgnoredSourceInvocation(invocation)) {
                    return false;
                }
                // Web-only rules match WEB_SOURCE alone; all other rules match COMMON_SOURCE
                // alone.
                return hasAnnotation(element, isOnlyWebSource() ? FlagAnnotation.WEB_SOURCE : FlagAnnotation.COMMON_SOURCE);
            }
            // Anything else, such as a field reference, is not a source.
            return false;
        }

        @Override
        public boolean isSink(CtElement element) {
            return TaintRule.this.isSink(element);
        }

        /**
         * Flagged with the rule's sanitization, or a call whose method declares that sanitization
         * for the field being followed.
         */
        @Override
        public boolean isSanitized(CtElement element, Context context) {
            // && binds tighter than ||, so the call case needs all three of its conditions, e.g. a
            // call reached while a field is being followed and whose method declares the
            // sanitization for that field.
            return hasAnnotation(element, getSanitizationAnnotation())
                    || element instanceof CtInvocation<?> invocation
                    && context.getCurrentVariable() instanceof CtFieldReference<?> field
                    && hasMethodFieldAnnotation(invocation, field, getSanitizationAnnotation());
        }

        @Override
        public boolean isBranchDirectionReversed(CtElement element) {
            return hasAnnotation(element, FlagAnnotation.INVERSE_BRANCH_DIRECTION);
        }

        @Override
        public boolean isStringConcatenationMethod(CtInvocation<?> invocation) {
            return hasAnnotation(invocation, FlagAnnotation.STRING_CONCAT);
        }

        @Override
        public boolean isStringsOnly() {
            return true;
        }

        @Override
        public boolean isTypeIgnored(CtTypeReference<?> type) {
            return false;
        }

        @Override
        public boolean isBlackListCommonSanitization(CtElement element) {
            return false;
        }

        @Override
        public boolean isCommonSanitization(CtElement element) {
            return hasAnnotation(element, FlagAnnotation.POTENTIAL_COMMON_SANITIZATION);
        }

        @Override
        public boolean isPushingCollectionMethod(CtInvocation<?> invocation) {
            return hasAnnotation(invocation, FlagAnnotation.PUSHING_METHOD);
        }

        /**
         * True for collection getters, whose index arguments carry no data of the collection.
         */
        @Override
        public boolean shouldScanArgumentsOf(CtInvocation<?> invocation) {
            return hasAnnotation(invocation, FlagAnnotation.COLLECTION_GETTER);
        }

        @Override
        public boolean isSourceFirstElementsOnly() {
            return false;
        }
    }
}

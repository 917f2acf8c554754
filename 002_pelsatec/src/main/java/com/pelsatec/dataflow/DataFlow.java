/*
 * Bridges a Java syntax tree built with Spoon to the data-flow engine it extends: each tree
 * element or declaration is mapped to an engine Variable or Value, held in identity maps, with
 * values stored as long handles through Value.getCPtr and rebuilt with Value.fromCPtr. visitClass
 * scans nested types first, then orders the remaining members with a call graph and scans them in
 * that order, and visitMethod binds parameters and runs the method visitor, then may store a
 * summary annotation for later callers. Conditions are turned into condition targets so the engine
 * can narrow values on each branch. Call sites are matched to per-type manual annotations or to
 * summaries inferred from methods already visited. Per-method maps are cleared after each
 * top-level method, while clear() resets everything.
 */
package com.pelsatec.dataflow;

import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.pelsatec.Utils;
import com.pelsatec.core.Annotation;
import com.pelsatec.core.AnnotationHolder;
import com.pelsatec.core.AnnotationsQueryResult;
import com.pelsatec.core.BinaryOperator;
import com.pelsatec.core.ClassVisitor;
import com.pelsatec.core.ConditionTarget;
import com.pelsatec.core.ConditionTargets;
import com.pelsatec.core.ConstraintSolver;
import com.pelsatec.core.FunctionVisitor;
import com.pelsatec.core.JavaContext;
import com.pelsatec.core.JavaDataFlow;
import com.pelsatec.core.NegateConditionVisitor;
import com.pelsatec.core.Type;
import com.pelsatec.core.UnaryOperator;
import com.pelsatec.core.Value;
import com.pelsatec.core.ValuesContainer;
import com.pelsatec.core.Variable;
import com.pelsatec.core.VariableStateBuilder;
import com.pelsatec.rules.RulesUtils;
import com.pelsatec.runner.Benchmark;
import com.pelsatec.runner.PelsaTecAnalyzer;
import com.pelsatec.utility.LanguageUtility;
import com.pelsatec.visitors.CallGraphVisitor;
import com.pelsatec.visitors.DataFlowVisitor;
import com.pelsatec.visitors.ModificationsScanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCatchVariable;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtAnonymousExecutable;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtEnumValue;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtModifiable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.CtTypeMember;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.CtScanner;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * The isUnreachable and isInFirstIteration overrides answer from flags copied by updateStatus
 * rather than asking the base class each time, so they hold the state as of the last updateStatus
 * call.
 */
public class DataFlow extends JavaDataFlow {
    private static final Logger logger = LoggerFactory.getLogger(DataFlow.class);

    /**
     * Set only by the analyzer-taking constructor and null after the no-argument one; it is read
     * only through getAnalyzer.
     */
    private PelsaTecAnalyzer analyzer;

    /**
     * Builds the engine Variable for a declaration the first time getVariable(CtVariable) sees it,
     * so this runs once per declaration while localVariables holds it. Fields are marked global,
     * and a field whose value can change is also registered in mutableFields with false, which
     * removeGlobalVariables later treats as "drop the whole value". A parameter starts in the
     * engine's nullable state when an annotation's text equals "nullable" ignoring case or ends
     * with ".nullable" in lower case; for example "org.jetbrains.annotations.Nullable" matches.
     */
    @NotNull
    private Variable createNewVariable(@NotNull CtVariable<?> var) {
        Variable res = getVariable(var.getSimpleName());
        if (var instanceof CtField) {
            if (!hasImmutableValue(var.getReference())) {
                mutableFields.put(res, false);
            }
            res.setGlobal(true);
        }
        if (var instanceof CtParameter && var.getAnnotations().stream()
                .anyMatch(ann -> ann.toString().equalsIgnoreCase("nullable") || ann.toString().toLowerCase().endsWith(".nullable"))) {
            setValue(res, new VariableStateBuilder(getPool(), visitNullable()).build());
        }
        return res;
    }

    /**
     * Returns the single "this" Variable for a type, keyed by qualified name in thisVariables.
     * initVariable runs only when the entry is first created, so a later call with another
     * initializer leaves the existing state alone. The map is emptied after each top-level method
     * and by clear().
     */
    @NotNull
    private Variable getVariable(@NotNull CtTypeReference<?> type, Consumer<Variable> initVariable) {
        return thisVariables.computeIfAbsent(type.getQualifiedName(), v -> {
            Variable var = getVariable(v);
            initVariable.accept(var);
            return var;
        });
    }

    /**
     * Keyed by declaration identity, so the same declaration always yields the same Variable while
     * the map lives; createNewVariable runs only on a miss.
     */
    @NotNull
    private Variable getVariable(@NotNull CtVariable<?> var) {
        return localVariables.computeIfAbsent(var, this::createNewVariable);
    }

    /**
     * Only the keys of the scanner's result are kept, namely the elements it reports as modified
     * within the type; canBeModified tests private fields against this set.
     */
    private Set<CtElement> getModifiedFields(@NotNull CtType<?> type) {
        return ModificationsScanner.scan(type, variablesCache).keySet();
    }

    /**
     * The map value means "only the state changes". putIfAbsent for true keeps an earlier false,
     * and put for false always overwrites, so false always wins. For example, true then false
     * gives false, and false then true stays false.
     */
    public void addGlobalVariable(@NotNull Variable var, boolean onlyState) {
        if (onlyState) {
            mutableVariables.putIfAbsent(var, true);
        } else {
            mutableVariables.put(var, false);
        }
    }

    /**
     * Takes one entry of ModificationsScanner's result: the modified element, plus whether only
     * its state changes. The element is marked read before its value is deleted so the engine sees
     * its last use, then the Variable is recorded as global. Elements that getVariableFromAccess
     * cannot resolve are ignored.
     */
    private void addGlobalVariable(CtElement varRef, boolean onlyState) {
        Variable var = getVariableFromAccess(varRef);
        if (var != null) {
            visitRead(var);
            deleteValue(var, onlyState);
            addGlobalVariable(var, onlyState);
        }
    }

    /**
     * The type is added to typesCache even when it has no members, so its annotations can still be
     * found. Nested types are scanned before the call graph is built, so their members are visited
     * before the outer class's own members. The ClassVisitor stays open for the whole scan and is
     * closed when the try block ends.
     */
    public <T> void visitClass(CtType<T> ctClass, CtScanner visitor) {
        typesCache.add(ctClass);
        if (ctClass.getTypeMembers() == null || ctClass.getTypeMembers().isEmpty())
            return;

        try (ClassVisitor classVisitor = new ClassVisitor(this)) {
            for (CtTypeMember typeMember : ctClass.getTypeMembers()) {
                if (typeMember instanceof CtType) {
                    visitor.scan(typeMember);
                }
            }

            // Only non-type members enter the call graph, and getSorted gives the order in which
            // the visitor scans them.
            callGraphVisitor.build(ctClass.getTypeMembers().stream().filter(m -> !(m instanceof CtType)));
            final List<CtElement> sorted = callGraphVisitor.getSorted();

            // External members are scanned with a fresh DataFlowVisitor for top-level classes
            // only, and before the sorted members.
            if (ctClass.isTopLevel()) {
                new DataFlowVisitor(this).scan(callGraphVisitor.getExternalMembers());
            }

            visitor.scan(sorted);
        }
    }

    /**
     * At global namespace, localVariables and mutableFields are swapped for copies and the
     * originals are put back at the end, so variables created inside the method are discarded.
     * Inside a nested scope, the method's modifications are instead registered as globals and each
     * variable it accesses is marked read in the enclosing context. On the first iteration only
     * this setup and clean-up run; the body is not visited. currentMethod is restored in finally,
     * so a nested visit leaves the caller's method current even if the visitor throws.
     */
    public <A, T extends CtExecutable<A>> void visitMethod(T method, Consumer<T> visitor) {
        // We want to keep local variables of existing function isolated
        boolean isGlobal = isInGlobalNamespace();
        Map<CtVariable<?>, Variable> localVariables = this.localVariables;
        Map<Variable, Boolean> mutableFields = this.mutableFields;
        if (isGlobal) {
            this.localVariables = new IdentityHashMap<>(localVariables);
            this.mutableFields = new IdentityHashMap<>(mutableFields);
        } else {
            ModificationsScanner.scan(method, variablesCache).forEach(this::addGlobalVariable);
            method.getElements(new TypeFilter<>(CtVariableAccess.class))
                .stream().map(this::getVariableFromAccess).filter(Objects::nonNull).forEach(this::visitRead);
        }

        if (!isFirstIteration) {
            final WeakReference<CtExecutable<?>> oldMethod = currentMethod;
            try (FunctionVisitor functionVisitor = new FunctionVisitor(this)) {
                // Parameters are bound in order up to the first varargs one, which is not bound.
                for (CtParameter<?> parameter : method.getParameters()) {
                    if (parameter.isVarArgs())
                        break;
                    visitParameter(getVariable(parameter), getExpressionIndex(parameter));
                }
                currentMethod = new WeakReference<>(method);
                visitor.accept(method);

                // Reachability is forced on while the summary is saved and then put back, so
                // saving works even at an unreachable exit. A zero result from
                // saveInterproceduralInformation stores nothing; any other handle is wrapped and
                // kept for findInferedAnnotation.
                if (canUseInterproceduralAnalysis(method)) {
                    boolean unreachable = isUnreachable();
                    visitReachable();

                    long res = functionVisitor.saveInterproceduralInformation();

                    if (unreachable) {
                        visitUnreachable();
                    }

                    if (res != 0) {
                        interproceduralInformation.put(method, createAnnotationFromInterproceduralInformation(res));
                    }
                }
            } finally {
                currentMethod = oldMethod;
            }
        }
        // Per-method maps are emptied here. interproceduralIndices, interproceduralInformation,
        // typesCache and modifiedPrivateFields are left alone, so summaries of earlier methods
        // stay usable for calls in later ones.
        if (isGlobal) {
            indices.clear();
            values.clear();
            valueToTargetTypeBeforeCast.clear();
            invocations.clear();
            methodRefs.clear();
            breakContainers.clear();
            continueContainers.clear();
            variablesCache.clear();

            mutableVariables.clear();
            thisVariables.clear();

            this.localVariables = localVariables;
            this.mutableFields = mutableFields;
        }
    }

    /**
     * A summary is allowed only when the body seen here is the one every call runs. Constructors
     * qualify, non-method executables such as lambdas and initializer blocks do not, and static,
     * final or private methods, or methods of a final type, qualify because they cannot be
     * overridden. Other methods qualify only if the first word from Utils.splitWords, lower-cased,
     * is "fail" or "throw". For example, if splitWords gives ["throw", "Error"], the method
     * qualifies.
     */
    public static boolean canUseInterproceduralAnalysis(@NotNull CtExecutable<?> method) {
        if (method instanceof CtConstructor) {
            return true;
        }
        if (!(method instanceof CtMethod)) {
            return false;
        }
        CtMethod<?> ctMethod = (CtMethod<?>)method;
        if (ctMethod.isStatic() || ctMethod.isFinal() || ctMethod.isPrivate()) {
            return true;
        }
        final CtType<?> declaringType = ctMethod.getDeclaringType();
        if (declaringType != null && declaringType.isFinal()) {
            return true;
        }
        final List<String> words = Utils.splitWords(method.getSimpleName());
        if (words.isEmpty())
            return false;
        // Filter out methods that needs to be analyzed only within context
        final String firstWord = words.get(0).toLowerCase().trim();
        return firstWord.equals("fail") || firstWord.equals("throw");
    }

    /**
     * A field can be read through its declaration only when it is final and its initializer exists
     * and is a constant expression.
     */
    public static boolean canUseInterproceduralAnalysis(@NotNull CtField<?> field) {
        return hasImmutableValueStrict(field.getReference()) && field.getDefaultExpression() != null && LanguageUtility.isConstantExpression(field.getDefaultExpression());
    }

    /**
     * Null when no method has been set, or when the weak reference has been cleared.
     */
    @Nullable
    public CtExecutable<?> getCurrentMethod() {
        return currentMethod == null ? null : currentMethod.get();
    }

    /**
     * Collects the variables a condition constrains. When e is itself a variable read, its target
     * is typed by src, which is the enclosing expression during recursion, so an operand is typed
     * by the operator it sits in. Assignments combine the targets of both sides, pre-increments
     * and pre-decrements use their operand, and calls use the targets from their annotation's
     * context, or none when no annotation has a context. Binary operators are split only when
     * collectImprecise is true. All other cases fall through to the symbolic lookup.
     */
    @NotNull
    private ConditionTargets getConditionTargets(CtExpression<?> e, boolean collectImprecise, boolean unbox, CtExpression<?> src) {
        if (e == null)
            return emptyTargets;
        Value exp = getValue(e);
        if (exp.getVariable() != null) {
            if (e instanceof CtFieldAccess) {
                CtFieldAccess<?> var = (CtFieldAccess<?>) e;
                // For arr.length where arr is a variable access, the array variable itself is
                // added with its virtual value, next to the targets for the length value.
                if (var.getTarget() != null && var.getTarget().getType() instanceof CtArrayTypeReference && var.getTarget() instanceof CtVariableAccess && var.getVariable().getSimpleName().equals("length")) {
                    Value arrayValue = visitVariableReference((CtVariableRead<?>)var.getTarget());
                    return ConditionTarget.from(ConditionTarget.from(arrayValue.getVariable(), arrayValue.getVirtualValue(), arrayValue.getType().getType(), true),
                        getConditionTargets(e == src ? exp : getValue(src), RulesUtils.getTypeName(src), unbox));
                }
            }
            return getConditionTargets(e == src ? exp : getValue(src), RulesUtils.getTypeName(src), unbox);
        }

        ConditionTargets targets = emptyTargets;

        if (collectImprecise && e instanceof CtBinaryOperator) {
            CtBinaryOperator<?> binOp = (CtBinaryOperator<?>) e;
            targets = ConditionTarget.from(getConditionTargets(binOp.getLeftHandOperand(), true, unbox, e),
                getConditionTargets(binOp.getRightHandOperand(), true, unbox, e),
                false);
        } else if (e instanceof CtAssignment) {
            CtAssignment<?, ?> assignment = (CtAssignment<?, ?>) e;
            return ConditionTarget.from(getConditionTargets(assignment.getAssigned(), collectImprecise, unbox, e),
                getConditionTargets(assignment.getAssignment(), collectImprecise, unbox, e));
        } else if (e instanceof CtUnaryOperator) {
            CtUnaryOperator<?> unOp = (CtUnaryOperator<?>)e;
            if (unOp.getKind() == UnaryOperatorKind.PREINC || unOp.getKind() == UnaryOperatorKind.PREDEC) {
                return getConditionTargets(unOp.getOperand(), collectImprecise, unbox, e);
            }
        } else if (e instanceof CtAbstractInvocation) {
            final MethodAnnotation node = getMethodAnnotation((CtAbstractInvocation<?>)e);
            if (node != null && node.getContext() != null) {
                return getSymbolicConditionTargets(e, unbox, src, getValue(e), getConditionTargets(node.getAnnotation(), node.getContext()));
            } else {
                return emptyTargets;
            }
        }
        targets = getSymbolicConditionTargets(e, unbox, src, exp, targets);
        return targets;
    }

    @NotNull
    private ConditionTargets getConditionTargets(CtExpression<?> e, boolean collectImprecise, boolean unbox) {
        return getConditionTargets(e, collectImprecise, unbox, e);
    }

    /**
     * When the expression's value is tied to a symbolic variable, a non-empty virtual value is
     * first copied into that variable's state. That variable's targets, typed as src, are then
     * appended to those already collected. Otherwise targets is returned as given.
     */
    private ConditionTargets getSymbolicConditionTargets(CtExpression<?> e, boolean unbox, CtExpression<?> src, Value exp, ConditionTargets targets) {
        Variable symbolicVariable = exp.getSymbolicValue().getSymbolicVariable(this);
        if (symbolicVariable != null) {
            if (!exp.getVirtualValue().isEmpty()) {
                symbolicVariable.setState(new VariableStateBuilder(getPool(), symbolicVariable.getState()).setValue(exp.getVirtualValue()).build());
            }
            targets = ConditionTarget.from(targets, getConditionTargets(visitVariableReference(RulesUtils.getTypeName(e), symbolicVariable),
                RulesUtils.getTypeName(src), unbox));
        }
        return targets;
    }

    @NotNull
    public Value visitCondition(@Nullable CtExpression<?> e, boolean isBooleanCondition) {
        Value cond = getValue(e);
        visitRead(cond);
        if (isInCondition()) {
            if (isBooleanCondition)
                cond = cast(cond, RulesUtils.getTypeName(e), "boolean");
            getVirtualValuesForIf(e);
            visitCondition(cond);
        }
        return cond;
    }

    /**
     * Evaluates expression 'e' and sets virtual value for positive and negative input of visitCondition procedure
     *
     * @param e - expression being evaluated
     */
    private void getVirtualValuesForIf(@Nullable CtExpression<?> e) {
        // For boolean variables without symbolic values do nothing
        if (e == null || (RulesUtils.isBoolean(e) && !getValue(e).isIndeterminate())) {
            return;
        }

        if (e instanceof CtUnaryOperator) {
            CtUnaryOperator<?> op = (CtUnaryOperator<?>) e;
            final CtExpression<?> operand = op.getOperand();
            switch (op.getKind()) {
            case NOT:
                // The NegateConditionVisitor is open only while the operand is processed, so
                // targets found under a logical NOT are recorded as negated. For example, !(x ==
                // null) handles x == null with its branches swapped.
                try (NegateConditionVisitor visitor = new NegateConditionVisitor(this)) {
                    getVirtualValuesForIf(operand);
                }
                break;
            // A condition on ++i or --i constrains i itself, so the operand is processed directly.
            case PREINC:
            case PREDEC:
                getVirtualValuesForIf(operand);
                break;
            default: {
                UnaryOperator operator = getUnaryOperator(op.getKind());
                visitUnaryCondition(getConditionTargets(operand, false, false), operator);
                break;
            }
            }
        } else if (e instanceof CtBinaryOperator) {
            getVirtualValuesForIf((CtBinaryOperator<?>) e);
        } else {
            // Non-boolean expressions used as a condition are unboxed when their targets are
            // collected.
            visitBooleanCondition(getConditionTargets(e, false, !RulesUtils.isBoolean(e)));
        }
    }

    /**
     * instanceof constrains only the left operand. AND, OR, and kinds that map to no operator add
     * no targets here. Inside a loop statement imprecise targets are not collected. Each side is
     * unboxed when the other side is primitive; for example, with Integer x compared to 0, the
     * targets of x are unboxed.
     */
    private void getVirtualValuesForIf(@NotNull CtBinaryOperator<?> operator) {
        CtExpression<?> lhs = operator.getLeftHandOperand();
        CtExpression<?> rhs = operator.getRightHandOperand();

        BinaryOperator binaryOp = getBinaryOperator(operator.getKind());

        if (operator.getKind() == BinaryOperatorKind.INSTANCEOF) {
            visitInstanceOfCondition(getConditionTargets(lhs, false, false));
        } else if (operator.getKind() != BinaryOperatorKind.AND && operator.getKind() != BinaryOperatorKind.OR && binaryOp != null) {
            boolean isInLoop = operator.getParent(CtStatement.class::isInstance) instanceof CtLoop;
            boolean isRhsPrimitive = RulesUtils.isPrimitive(rhs);
            boolean isLhsPrimitive = RulesUtils.isPrimitive(lhs);
            visitBinaryCondition(getConditionTargets(lhs, !isInLoop, isRhsPrimitive), getValue(lhs),
                RulesUtils.getTypeName(lhs), isLhsPrimitive,
                getConditionTargets(rhs, !isInLoop, isLhsPrimitive), getValue(rhs),
                RulesUtils.getTypeName(rhs), isRhsPrimitive, binaryOp);
        }
    }

    /**
     * The list is a read-only lazy view, so each element access rebuilds a Value from its stored
     * handle. Elements with no recorded casts get a fixed empty list.
     */
    @NotNull
    public List<Pair<String, Value>> getValuesWithTargetTypesBeforeCasts(@NotNull CtElement e) {
        List<Pair<String, Long>> result = valueToTargetTypeBeforeCast.get(e);
        if (result.isEmpty())
            return List.of();
        return Collections.unmodifiableList(Lists.transform(result, pair -> Pair.of(pair.getLeft(), Value.fromCPtr(pair.getRight()))));
    }

    /**
     * Values that are empty or print as "empty" are not recorded.
     */
    private void addValueBeforeCast(@NotNull CtElement e, @NotNull Value value, @NotNull String targetTypename) {
        if (value.isEmpty() || "empty".equals(value.toString()))
            return;
        valueToTargetTypeBeforeCast.put(e, Pair.of(targetTypename, Value.getCPtr(value)));
    }

    /**
     * An identity lookup, so only the exact same tree node matches; IdentityHashMap accepts null,
     * so a null element is a plain miss. A missing entry is read as handle 0.
     */
    @NotNull
    public Value getValue(@Nullable CtElement e) {
        return Value.fromCPtr(values.getOrDefault(e, 0L));
    }

    /**
     * Empty values remove the entry, so the map only ever holds non-empty values.
     */
    public void setValue(@NotNull CtElement exp, @NotNull Value value) {
        if (value.isEmpty()) {
            values.remove(exp);
        } else {
            values.put(exp, Value.getCPtr(value));
        }
    }

    /**
     * Each explicit cast on the expression is applied in turn starting from its raw type, and the
     * value is recorded as it was before each cast that changes the type name. For example, raw
     * type "int" with one cast to "long" records ("long", value) and then casts int to long. The
     * loop stops once the value becomes empty.
     */
    public <T> void setValue(@NotNull CtExpression<T> exp, @NotNull Value value) {
        String src = RulesUtils.getRawTypeName(exp);
        for (CtTypeReference<?> type: exp.getTypeCasts()) {
            if (value.isEmpty())
                break;
            String dst = RulesUtils.getTypeName(type);
            if (!src.equals(dst)) {
                addValueBeforeCast(exp, value, dst);
                value = cast(value, src, dst);
            }
            src = dst;
        }
        setValue((CtElement) exp, value);
    }

    /**
     * Shift right and unsigned shift right both map to ShiftRight. Kinds with no case, such as
     * INSTANCEOF, return null, and getVirtualValuesForIf then adds no binary condition.
     */
    @Nullable
    public static BinaryOperator getBinaryOperator(BinaryOperatorKind op) {
        switch (op) {
        case EQ:
            return BinaryOperator.Equals;
        case NE:
            return BinaryOperator.NotEquals;
        case LE:
            return BinaryOperator.LessOrEquals;
        case LT:
            return BinaryOperator.LessThan;
        case GE:
            return BinaryOperator.GreaterOrEquals;
        case GT:
            return BinaryOperator.GreaterThan;
        case SL:
            return BinaryOperator.ShiftLeft;
        case SR:
        case USR:
            return BinaryOperator.ShiftRight;
        case AND:
            return BinaryOperator.LogicAnd;
        case OR:
            return BinaryOperator.LogicOr;
        case BITAND:
            return BinaryOperator.BitwiseAnd;
        case BITOR:
            return BinaryOperator.BitwiseOr;
        case BITXOR:
            return BinaryOperator.BitwiseXor;
        case DIV:
            return BinaryOperator.Divide;
        case PLUS:
            return BinaryOperator.Plus;
        case MINUS:
            return BinaryOperator.Minus;
        case MOD:
            return BinaryOperator.Mod;
        case MUL:
            return BinaryOperator.Multiply;
        default:
            return null;
        }
    }

    /**
     * Prefix and postfix forms share Increment and Decrement; any other kind returns null.
     */
    public static UnaryOperator getUnaryOperator(UnaryOperatorKind kind) {
        switch (kind) {
        case NOT:
            return UnaryOperator.LogicNot;
        case PREINC:
        case POSTINC:
            return UnaryOperator.Increment;
        case PREDEC:
        case POSTDEC:
            return UnaryOperator.Decrement;
        case NEG:
            return UnaryOperator.Minus;
        case POS:
            return UnaryOperator.Plus;
        case COMPL:
            return UnaryOperator.BitwiseNot;
        default:
            return null;
        }
    }

    /**
     * When the access is the target of a field access, the field's declaring type is used instead
     * of the expression's type, so this.f for a field inherited from a superclass maps to that
     * superclass's "this" Variable. A newly created Variable starts as not-null. The result is
     * null when no type is known.
     */
    private Variable getThisVariable(CtTargetedExpression<?, ?> var) {
        CtTypeReference<?> type;
        if (var.getParent() instanceof CtFieldAccess) {
            CtFieldAccess<?> field = (CtFieldAccess<?>) var.getParent();
            type = field.getVariable().getDeclaringType();
        } else {
            type = var.getType();
        }
        if (type != null) {
            return getVariable(type, newVar -> newVar.setState(new VariableStateBuilder(getPool(), visitNotNull()).build()));
        }
        return null;
    }

    @NotNull
    public Value visitThisReference(CtTargetedExpression<?, ?> access) {
        Variable var = getThisVariable(access);
        // An unresolved type gives an empty value rather than an unnamed variable.
        return var == null ? Value.EMPTY : visitVariableReference("<unknown>", var);
    }

    /**
     * Volatile variables are never tracked. Reading anything other than a local, a parameter, a
     * catch variable or a final field of primitive, String or boxed type marks the current
     * function impure.
     */
    @NotNull
    public Value visitVariableReference(@NotNull CtVariable <?> var) {
        if (var.hasModifier(ModifierKind.VOLATILE))
            return Value.EMPTY;

        if (!(var instanceof CtLocalVariable) && !(var instanceof CtParameter) && !(var instanceof CtCatchVariable) && !(var instanceof CtField && hasImmutableStateStrict(var.getReference()))) {
            visitImpure();
        }
        return visitVariableReference(RulesUtils.getRawTypeName(var), getVariable(var));
    }

    /**
     * A volatile field gives no value, but its target is still marked read. Static fields, fields
     * with a final constant initializer, and enum constants are read through their declaration.
     * length on an array target gets array-length handling, and any other field becomes a member
     * of its target's value, selected by simple name.
     */
    @NotNull
    public Value visitVariableReference(CtFieldAccess<?> fieldAccess) {
        CtField<?> declaration = (CtField<?>) variablesCache.resolve(fieldAccess.getVariable());

        if (declaration != null && declaration.hasModifier(ModifierKind.VOLATILE)) {
            visitRead(fieldAccess.getTarget());
            return Value.EMPTY;
        }

        if (declaration != null && (declaration.isStatic() || canUseInterproceduralAnalysis(declaration) || declaration instanceof CtEnumValue)) {
            return visitVariableReference(declaration);
        } else if (fieldAccess.getTarget() != null && fieldAccess.getTarget().getType() instanceof CtArrayTypeReference && fieldAccess.getVariable().getSimpleName().equals("length")) {
            return visitArrayLengthReference(RulesUtils.getRawTypeName(fieldAccess), getValue(fieldAccess.getTarget()), fieldAccess.getVariable().getSimpleName());
        } else {
            return visitVariableFieldReference(RulesUtils.getRawTypeName(fieldAccess), getValue(fieldAccess.getTarget()), fieldAccess.getVariable().getSimpleName());
        }
    }

    /**
     * An access whose declaration cannot be resolved gives an empty value.
     */
    @NotNull
    public Value visitVariableReference(CtVariableAccess<?> var) {
        CtVariable<?> varDecl = variablesCache.resolve(var.getVariable());
        if (varDecl == null)
            return Value.EMPTY;
        return visitVariableReference(varDecl);
    }

    public long getExpressionIndex(CtElement e) {
        return indices.getExpressionIndex(e);
    }

    public long getInterproceduralExpressionIndex(CtElement e) {
        return interproceduralIndices.getExpressionIndex(e);
    }

    /**
     * Looks up only interproceduralIndices, not the per-method indices.
     */
    @Nullable
    public CtElement getExpressionByIndex(long idx) {
        return interproceduralIndices.getExpressionByIndex(idx);
    }

    /**
     * These node kinds are treated as statement boundaries. Type members are included, so climbing
     * stops at the enclosing method or field.
     */
    private static boolean isCppLikeStatement(CtElement e) {
        return e instanceof CtIf || e instanceof CtLoop || e instanceof CtBlock || e instanceof CtSwitch || e instanceof CtTry || e instanceof CtSynchronized || e instanceof CtTypeMember;
    }

    /**
     * Blocks and switches, and null, are returned unchanged. Other boundary nodes give their
     * nearest enclosing boundary, and any other node first climbs to its nearest boundary and
     * recurses. For example, the comparison in if (a > 0) reaches the CtIf, which then gives the
     * block containing it.
     */
    @Nullable
    public CtElement getParentStatement(@Nullable CtElement e) {
        if (e == null || e instanceof CtBlock || e instanceof CtSwitch)
            return e;
        if (isCppLikeStatement(e))
            return e.getParent(DataFlow::isCppLikeStatement);
        return getParentStatement(e.getParent(DataFlow::isCppLikeStatement));
    }

    /**
     * Index form: the index is resolved through interproceduralIndices, and the parent statement
     * is mapped back through the per-method indices.
     */
    @Override
    public long getParentStatement(long idx) {
        return getExpressionIndex(getParentStatement(getExpressionByIndex(idx)));
    }

    /**
     * True whenever either index does not resolve to an element, and otherwise when
     * RulesUtils.equals finds the two elements different.
     */
    @Override
    public boolean isRestrict(long st1, long st2) {
        final CtElement a = getExpressionByIndex(st1);
        final CtElement b = getExpressionByIndex(st2);
        return a == null || b == null || !RulesUtils.equals(a, b);
    }

    /**
     * Full reset. Stored summary holders are released with delete() before the map is emptied, and
     * unlike the per-method clean-up this also drops interprocedural indices, local variables,
     * field mutability and the modified-field cache.
     */
    @Override
    public void clear() {
        indices.clear();
        interproceduralIndices.clear();
        values.clear();
        valueToTargetTypeBeforeCast.clear();
        invocations.clear();
        methodRefs.clear();
        breakContainers.clear();
        continueContainers.clear();
        thisVariables.clear();
        localVariables.clear();
        mutableVariables.clear();
        mutableFields.clear();
        modifiedPrivateFields.clear();
        variablesCache.clear();
        interproceduralInformation.forEach((k, v) -> v.delete());
        interproceduralInformation.clear();
        super.clear();
    }

    /**
     * The container is registered per loop so a labelled continue can find its loop's state;
     * removeContinue drops it again.
     */
    public void putContinue(@NotNull CtLoop loop, @NotNull ValuesContainer container) {
        continueContainers.put(loop, container);
    }

    public void removeContinue(@NotNull CtLoop loop) {
        continueContainers.remove(loop);
    }

    /**
     * An unlabelled break uses the engine's own break. A labelled break jumps to a label made once
     * per target statement from the label text and the current map size, for example "outer:2"
     * when two entries already exist, so different statements with the same label get different
     * names. Later breaks to the same statement reuse the stored name.
     */
    public void visitBreak(@NotNull CtBreak breakStatement) {
        if (breakStatement.getLabelledStatement() == null) {
            visitBreak();
        } else {
            visitGoto(breakContainers.computeIfAbsent(breakStatement.getLabelledStatement(),
                st -> breakStatement.getLabel() + ":" + breakContainers.size()));
        }
    }

    /**
     * A labelled continue whose loop has no registered container is ignored.
     */
    public void visitContinue(@NotNull CtContinue continueStatement) {
        if (continueStatement.getLabelledStatement() == null) {
            visitContinue();
        } else {
            ValuesContainer container = continueContainers.get(continueStatement.getLabelledStatement());
            if (container != null) {
                visitContinue(container);
            }
        }
    }

    /**
     * Called when a statement finishes; the label is placed only if some labelled break targeted
     * that statement, so the paths that left by break join here.
     */
    public void mergeBreak(CtElement e) {
        if (e instanceof CtStatement) {
            String container = breakContainers.get(e);
            if (container != null) {
                visitLabel(container);
            }
        }
    }

    @Nullable
    public Annotation getTypeAnnotation(String qualifiedName) {
        return typesCache.getAnnotation(qualifiedName);
    }

    /**
     * Typed elements are looked up by raw type name, while the expression overload below uses
     * RulesUtils.getTypeName.
     */
    @Nullable
    public Annotation getTypeAnnotation(CtTypedElement<?> element) {
        return getTypeAnnotation(RulesUtils.getRawTypeName(element));
    }

    @Nullable
    public Annotation getTypeAnnotation(CtExpression<?> element) {
        return getTypeAnnotation(RulesUtils.getTypeName(element));
    }

    /**
     * Never null: a missing annotation is replaced with typesCache's empty annotation.
     */
    @NotNull
    public Annotation getSafeTypeAnnotation(CtExpression<?> element) {
        Annotation res = getTypeAnnotation(element);
        return res == null ? typesCache.getEmptyAnnotation() : res;
    }

    /**
     * Slot 0 is the receiver and the call's arguments fill slots 1 to n, so foo.bar(x, y) gives
     * three slots: foo, x and y. Only plain invocations fill slot 0 and a declared return type,
     * and constructor calls return a pointer. The receiver slot is marked absent when the call has
     * no target, or when its target is a type access as in a static call. Arguments that are
     * Throwable subtypes are passed as java.lang.Throwable so annotations written for that type
     * match.
     */
    @NotNull
    private <T> JavaContext getContext(CtAbstractInvocation<T> invocation) {
        JavaContext context = new JavaContext(this);
        context.setArgumentsNumber(1 + invocation.getArguments().size());
        if (invocation instanceof CtInvocation) {
            final CtExpression<?> self = ((CtInvocation) invocation).getTarget();
            context.setArgument(0, RulesUtils.getTypeName(self), getValue(self), getExpressionIndex(self), getInterproceduralExpressionIndex(self));
            context.setReturnType(RulesUtils.getTypeName(invocation.getExecutable().getType()));
        } else if (invocation instanceof CtConstructorCall) {
            context.setReturnType(Type.Pointer);
        }
        if (!(invocation instanceof CtTargetedExpression)) {
            context.noThisArgument();
        } else {
            final CtExpression<?> target = ((CtTargetedExpression) invocation).getTarget();
            if (target == null || target instanceof CtTypeAccess) {
                context.noThisArgument();
            }
        }
        int i = 1;
        for (CtExpression<?> arg : invocation.getArguments()) {
            if (RulesUtils.isSubtypeOf(arg, "java.lang.Throwable")) {
                context.setArgument(i, "java.lang.Throwable", getValue(arg), getExpressionIndex(arg), getInterproceduralExpressionIndex(arg));
            } else {
                context.setArgument(i, RulesUtils.getTypeName(arg), getValue(arg), getExpressionIndex(arg), getInterproceduralExpressionIndex(arg));
            }
            i++;
        }
        return context;
    }

    @Nullable
    public <T> MethodAnnotation getMethodAnnotation(@NotNull CtAbstractInvocation<T> inv) {
        return invocations.get(inv);
    }

    @Nullable
    public <T, E extends CtExpression<?>> MethodAnnotation getMethodAnnotation(@NotNull CtExecutableReferenceExpression<T, E> ref) {
        return methodRefs.get(ref);
    }


    @NotNull
    public VariablesCache getVariablesCache() {
        return variablesCache;
    }

    @NotNull
    public TypesCache getTypesCache() {
        return typesCache;
    }

    /**
     * Candidates are the type's annotations matching the name and argument count, and parent.find
     * picks one using the built context. When none fits, the context is released with delete(). On
     * success the call's effect is evaluated once with visitFunctionCall and cached for this
     * invocation node.
     */
    @Nullable
    private <T> MethodAnnotation setMethodAnnotation(CtAbstractInvocation<T> inv, CtTypeReference<?> selfType, String name) {
        if (selfType == null) {
            return null;
        }

        Annotation parent = getTypeAnnotation(selfType.getQualifiedName());
        if (parent == null) {
            return null;
        }

        AnnotationsQueryResult query = parent.findMultiple(name, inv.getArguments().size());
        if (query.isEmpty()) {
            return null;
        }

        JavaContext context = getContext(inv);
        Annotation annotation = parent.find(context, query);
        if (annotation == null) {
            context.delete();
            return null;
        }

        MethodAnnotation res = new MethodAnnotation(context, annotation, visitFunctionCall(context, annotation));
        invocations.put(inv, res);
        return res;
    }

    /**
     * Calls whose qualified name starts with "com.sun.jna" get no annotation. Manual annotations
     * are tried before inferred summaries, and the time spent is added to the Benchmark step.
     */
    @Nullable
    public <T> MethodAnnotation setMethodAnnotation(CtAbstractInvocation<T> inv) {
        CtExecutableReference<?> executable = inv.getExecutable();
        if (executable == null) {
            return null;
        }

        if (RulesUtils.getQualifiedName(inv).startsWith("com.sun.jna")) {
            return null;
        }

        logger.trace("{} -> setMethodAnnotation: {}", Thread.currentThread().getName(), RulesUtils.getQualifiedName(inv));
        long start = System.currentTimeMillis();
        MethodAnnotation res = findManualAnnotation(inv);
        if (res == null) {
            res = findInferedAnnotation(inv, executable);
        }
        Benchmark.instance().step("Static analysis: annotations", System.currentTimeMillis() - start);
        return res;
    }

    /**
     * Method references only use manual annotations; inferred summaries are not tried.
     */
    @Nullable
    public <T, E extends CtExpression<?>> MethodAnnotation setMethodAnnotation(CtExecutableReferenceExpression<T, E> methodReference) {
        CtExecutableReference<?> executable = methodReference.getExecutable();
        if (executable == null) {
            return null;
        }

        long start = System.currentTimeMillis();
        MethodAnnotation res = findManualAnnotation(methodReference);
        Benchmark.instance().step("Static analysis: annotations (method reference)", System.currentTimeMillis() - start);
        return res;
    }

    /**
     * The context has the reference's target in slot 0 and only the parameter types in the
     * remaining slots; their values come from getValue(null), since no real arguments exist. No
     * call is evaluated, so the stored result value is empty.
     */
    @Nullable
    private <T, E extends CtExpression<?>> MethodAnnotation setMethodAnnotation(CtExecutableReferenceExpression<T, E> methodReference, CtTypeReference<?> selfType, String name) {
        CtExecutableReference<?> executable = methodReference.getExecutable();
        if (executable == null) {
            return null;
        }

        Annotation parent = getTypeAnnotation(selfType.getQualifiedName());
        if (parent == null) {
            return null;
        }

        AnnotationsQueryResult query = parent.findMultiple(name, executable.getParameters().size());
        if (query.isEmpty()) {
            return null;
        }

        JavaContext context = new JavaContext(this);
        context.setArgumentsNumber(1 + executable.getParameters().size());
        CtExpression<?> target = methodReference.getTarget();
        context.setArgument(0, RulesUtils.getTypeName(target), getValue(target), getExpressionIndex(target), getInterproceduralExpressionIndex(target));
        context.setReturnType(RulesUtils.getTypeName(methodReference.getExecutable().getType()));
        int i = 1;
        for (CtTypeReference<?> typeReference : methodReference.getExecutable().getParameters()) {
            context.setArgument(i, RulesUtils.getTypeName(typeReference), getValue(null), getExpressionIndex(null), getInterproceduralExpressionIndex(null));
            i++;
        }

        Annotation annotation = parent.find(context, query);
        if (annotation == null) {
            context.delete();
            return null;
        }

        MethodAnnotation res = new MethodAnnotation(context, annotation, Value.EMPTY);
        methodRefs.put(methodReference, res);
        return res;
    }

    /**
     * Only callees already visited by visitMethod in this instance have a stored summary, looked
     * up by declaration identity. The summary is used without candidate matching. Any
     * RuntimeException while resolving or applying it gives null.
     */
    private <T> MethodAnnotation findInferedAnnotation(CtAbstractInvocation<T> inv, CtExecutableReference<?> executable) {
        try {
            CtExecutable<?> declaration = executable.getExecutableDeclaration();
            if (declaration == null) {
                return null;
            }

            AnnotationHolder annotationHolder = interproceduralInformation.get(declaration);
            if (annotationHolder == null) {
                return null;
            }
            Annotation annotation = annotationHolder.getAnnotation();

            JavaContext context = getContext(inv);
            MethodAnnotation res = new MethodAnnotation(context, annotation, visitFunctionCall(context, annotation));
            invocations.put(inv, res);
            return res;
        } catch (RuntimeException ignored) {
            // Skip failed lookups
        }
        return null;
    }

    /**
     * Builds the cache key for findManualAnnotation: the declaring type, then the name or "new",
     * then each parameter's simple type (or "?" for a type parameter), then after " | " a kind
     * letter for the argument: i integer, r real, b boolean, ? anything else. For example,
     * Math.max(a, 2.0) with double a gives "java.lang.Math.max(double | r, double | r)". When
     * parameter and argument counts differ, the list is left empty, and an argument with no type
     * gives null.
     */
    private static String getMethodSignature(CtAbstractInvocation<?> invocation) {
        CtExecutableReference<?> executable = invocation.getExecutable();
        StringBuilder signature = new StringBuilder();
        signature.append(executable.getDeclaringType().getQualifiedName()).append('.');
        signature.append(executable.isConstructor() ? "new" : executable.getSimpleName()).append('(');

        if (executable.getParameters().size() == invocation.getArguments().size()) {
            for (int i = 0; i < executable.getParameters().size(); i++) {
                signature.append(executable.getParameters().get(i) instanceof CtTypeParameterReference ? "?" : executable.getParameters().get(i).getSimpleName()).append(" | ");
                CtExpression<?> argument = invocation.getArguments().get(i);
                CtTypeReference<?> ctTypeReference = argument.getType();
                if (ctTypeReference == null) {
                    return null;
                }
                if (ctTypeReference.isPrimitive()) {
                    if (RulesUtils.isIntegerType(argument)) {
                        signature.append('i');
                    } else if (RulesUtils.isRealType(argument)) {
                        signature.append('r');
                    } else if (ctTypeReference.getSimpleName().equals("boolean")) {
                        signature.append('b');
                    } else {
                        signature.append('?');
                    }
                } else {
                    signature.append('?');
                }
                signature.append(i + 1 != executable.getParameters().size() ? ", " : "");
            }
        }

        signature.append(')');
        return signature.toString();
    }

    /**
     * The name set is a cheap first filter. A cached entry avoids searching the hierarchy again,
     * with VOID marking a search that found nothing. Otherwise the declaring type, its
     * superclasses, its interfaces and Object are tried in that order. For methods, supertypes
     * count only if they declare a method this executable overrides, and constructors skip that
     * check. The first type that yields an annotation is cached; putIfAbsent keeps any entry
     * already in the shared map.
     */
    @Nullable
    private MethodAnnotation findManualAnnotation(CtAbstractInvocation<?> invocation) {
        CtExecutableReference<?> executable = invocation.getExecutable();
        String name = invocation instanceof CtConstructorCall ? "new" : executable.getSimpleName();

        if (!nameAnnotations.contains(name)) {
            return null;
        }

        CtTypeReference<?> declaringType = executable.getDeclaringType();
        if (declaringType == null || declaringType.getQualifiedName().endsWith("$") || declaringType.getQualifiedName().contains("$.")) {
            return null;
        }
        String signature = getMethodSignature(invocation);
        if (signature == null) {
            return null;
        }
        CtTypeReference<?> cacheType = cacheAnnotations.getOrDefault(signature, null);
        if (cacheType != null) {
            if (cacheType.equals(declaringType.getFactory().Type().VOID)) {
                return null;
            }
            return setMethodAnnotation(invocation, cacheType, name);
        }

        Iterable<CtTypeReference<?>> allInheritedTypes =
            Iterables.concat(Collections.singleton(declaringType), typesCache.getAllExtendedClasses(declaringType),
                typesCache.getAllImplementedInterfaces(declaringType),
                Collections.singleton(declaringType.getFactory().Type().OBJECT));

        MethodAnnotation res = null;
        for (CtTypeReference<?> type : allInheritedTypes) {
            if (type != declaringType && !executable.isConstructor()) {
                CtType<?> declaration = type.getTypeDeclaration();
                if (declaration == null) {
                    continue;
                }
                boolean isOverriddenByCurrent = declaration.getMethodsByName(executable.getSimpleName()).stream().anyMatch(it -> executable.isOverriding(it.getReference()));
                if (!isOverriddenByCurrent) {
                    continue;
                }
            }
            res = setMethodAnnotation(invocation, type, name);
            if (res != null) {
                declaringType = type;
                break;
            }
        }

        if (res == null) {
            cacheAnnotations.putIfAbsent(signature, declaringType.getFactory().Type().VOID);
        } else {
            cacheAnnotations.putIfAbsent(signature, declaringType);
        }
        return res;
    }

    /**
     * Applies only when the reference's target value is a variable. Walking the declaring type and
     * then its superclasses, each step tries the type itself, then the type with all its extended
     * classes, then its implemented interfaces, and returns the first match. The walk stops at a
     * type whose name ends with "$" or contains "$.".
     */
    @Nullable
    private <T, E extends CtExpression<?>> MethodAnnotation findManualAnnotation(CtExecutableReferenceExpression<T, E> methodReference) {
        if (getValue(methodReference.getTarget()).getVariable() == null) {
            return null;
        }

        MethodAnnotation res = null;
        CtExecutableReference<?> executableReference = methodReference.getExecutable();
        String name = executableReference.getSimpleName();

        if (!nameAnnotations.contains(name)) {
            return null;
        }

        for (CtTypeReference<?> selfType = executableReference.getDeclaringType(); res == null && selfType != null; selfType = typesCache.getSuperclass(selfType)) {
            String selfName = selfType.getQualifiedName();
            if (selfName.endsWith("$") || selfName.contains("$.")) {
                break;
            }

            res = setMethodAnnotation(methodReference, selfType, name);
            if (res == null) {
                Function<Collection<CtTypeReference<?>>, MethodAnnotation> findAnnotation = types -> {
                    for (CtTypeReference<?> inheritor : types) {
                        final MethodAnnotation methodAnnotation = setMethodAnnotation(methodReference, inheritor, name);
                        if (methodAnnotation != null)
                            return methodAnnotation;
                    }
                    return null;
                };

                Collection<CtTypeReference<?>> inheritors = new ArrayList<>();
                inheritors.add(selfType);
                inheritors.addAll(typesCache.getAllExtendedClasses(selfType));
                res = findAnnotation.apply(inheritors);
                if (res != null)
                    return res;

                inheritors = typesCache.getAllImplementedInterfaces(selfType);
                res = findAnnotation.apply(inheritors);
                if (res != null)
                    return res;
            }
        }
        return res;
    }

    /**
     * Strict immutability is just the final flag read from the reference.
     */
    public static boolean hasImmutableValueStrict(CtVariableReference<?> variableReference) {
        return variableReference.getValueByRole(CtRole.IS_FINAL);
    }

    /**
     * Besides final variables, this also accepts private fields that the declaring type never
     * modifies.
     */
    public boolean hasImmutableValue(CtVariableReference<?> variableReference) {
        if (hasImmutableValueStrict(variableReference)) {
            return true;
        }
        final CtVariable<?> variable = variableReference.getDeclaration();
        if (!(variable instanceof CtField)) {
            return false;
        }
        return !canBeModified((CtField<?>)variable);
    }

    /**
     * The reference must be final and of a primitive, String or boxed primitive type; final
     * variables of any other type return false.
     */
    public static boolean hasImmutableStateStrict(CtVariableReference<?> variableReference) {
        if (!hasImmutableValueStrict(variableReference)) {
            return false;
        }
        final CtTypeReference<?> type = variableReference.getType();
        if (type.isPrimitive()) {
            return true;
        }
        switch (type.getQualifiedName()) {
        case "java.lang.String":
        case "java.lang.Boolean":
        case "java.lang.Byte":
        case "java.lang.Character":
        case "java.lang.Short":
        case "java.lang.Integer":
        case "java.lang.Long":
        case "java.lang.Float":
        case "java.lang.Double":
            return true;
        default:
            return false;
        }
    }

    /**
     * Falls back to the same private-and-never-modified check as hasImmutableValue.
     */
    public boolean hasImmutableState(CtVariableReference<?> variableReference) {
        if (hasImmutableStateStrict(variableReference)) {
            return true;
        }
        final CtVariable<?> variable = variableReference.getDeclaration();
        if (!(variable instanceof CtField)) {
            return false;
        }
        return !canBeModified((CtField<?>)variable);
    }

    /**
     * Non-private and volatile fields are always taken as modifiable. The modified-field set is
     * computed once per declaring type and cached in modifiedPrivateFields until clear().
     */
    private boolean canBeModified(CtField<?> field) {
        if (!field.isPrivate() || field.hasModifier(ModifierKind.VOLATILE)) {
            return true;
        }
        // Check if field is not modified in the class itself
        final Set<CtElement> fields = modifiedPrivateFields.computeIfAbsent(field.getDeclaringType(), this::getModifiedFields);
        return fields.contains(field);
    }

    /**
     * Copies the base class's flags; until this is first called both overrides return false.
     */
    public void updateStatus() {
        isUnreachable = super.isUnreachable();
        isFirstIteration = super.isInFirstIteration();
    }

    @Override
    public boolean isUnreachable() {
        return isUnreachable;
    }

    public PelsaTecAnalyzer getAnalyzer() {
        return analyzer;
    }

    @Override
    public boolean isInFirstIteration() {
        return isFirstIteration;
    }

    /**
     * The two overloads fit Map.forEach and Collection.forEach. Both mark the variable read before
     * deleting its value, so its last use is kept.
     */
    private void removeGlobalVariable(Variable var, boolean onlyState) {
        visitRead(var);
        deleteValue(var, onlyState);
    }

    private void removeGlobalVariable(Variable var) {
        visitRead(var);
        deleteValue(var, false);
    }

    /**
     * Each map's boolean chooses between dropping only the state and dropping the whole value;
     * fields added by createNewVariable carry false.
     */
    public void removeGlobalVariables() {
        mutableVariables.forEach(this::removeGlobalVariable);
        mutableFields.forEach(this::removeGlobalVariable);
    }

    /**
     * "this" variables lose their whole value.
     */
    public void removeThisValue() {
        thisVariables.values().forEach(this::removeGlobalVariable);
    }

    /**
     * this.f resolves to member f of the type's "this" Variable. Because a field access is also a
     * variable access, a field access on any other target returns null instead of reaching the
     * second branch. Other accesses resolve through their declaration and create a Variable if
     * needed.
     */
    @Nullable
    private Variable getVariableFromAccess(CtElement varRef) {
        if (varRef instanceof CtFieldAccess) {
            CtFieldAccess<?> access = (CtFieldAccess<?>) varRef;
            if (access.getTarget() instanceof CtThisAccess) {
                Variable var = getThisVariable((CtThisAccess<?>) access.getTarget());
                if (var != null) {
                    var = getVariableField(var, access.getVariable().getSimpleName());
                }
                return var;
            }
        } else if (varRef instanceof CtVariableAccess) {
            CtVariable<?> varDecl = variablesCache.resolve(((CtVariableAccess<?>) varRef).getVariable());
            if (varDecl == null)
                return null;
            return getVariable(varDecl);
        }
        return null;
    }

    /**
     * Primitive-typed elements cannot be null, so they are skipped.
     */
    public void visitDereference(CtTypedElement<?> e) {
        if (!RulesUtils.isPrimitive(e)) {
            visitDereference(getValue(e), getInterproceduralExpressionIndex(e));
        }
    }

    public void visitRead(CtElement e) {
        Value value = getValue(e);
        if (!value.isEmpty()) {
            visitRead(value);
        }
    }

    /**
     * Marks as read every global and "this" variable and each parameter of the current method. For
     * an initializer block, the declaring type's static final fields are also marked, but only
     * those that already have a Variable, since findVariable never creates one.
     */
    public void visitGlobalsRead() {
        thisVariables.values().forEach(this::visitRead);
        mutableFields.keySet().forEach(this::visitRead);
        mutableVariables.keySet().forEach(this::visitRead);
        if (getCurrentMethod() != null) {
            for (CtParameter<?> parameter: getCurrentMethod().getParameters()) {
                visitRead(getVariable(parameter));
            }
            if (getCurrentMethod() instanceof CtAnonymousExecutable) {
                ((CtAnonymousExecutable)getCurrentMethod()).getDeclaringType().getFields()
                    .stream().filter(CtModifiable::isFinal)
                    .filter(CtModifiable::isStatic)
                    .map(this::findVariable)
                    .filter(Objects::nonNull)
                    .forEach(this::visitRead);
            }
        }
    }

    /**
     * Unlike getVariable, this never creates a Variable; it returns null when the declaration has
     * none.
     */
    @Nullable
    public Variable findVariable(CtVariable<?> variable) {
        return localVariables.get(variable);
    }

    public ConstraintSolver constraints() {
        return constraintSolver;
    }

    /**
     * Replaces the lookup cache so several instances can share one map.
     */
    public void setCacheAnnotations(Map<String, CtTypeReference<?>> annotationCache) {
        cacheAnnotations = annotationCache;
    }

    public DataFlow() {
        // The engine base is built from the native annotations, and the constraint solver is bound
        // to this instance.
        super(TypesCache.getNativeAnnotations());
        constraintSolver = new ConstraintSolver(this);
    }

    public DataFlow(@NotNull PelsaTecAnalyzer analyzer) {
        this();
        this.analyzer = analyzer;
    }

    /**
     * Per declaring type, the elements ModificationsScanner reports as modified; filled lazily by
     * canBeModified.
     */
    private final Map<CtType<?>, Set<CtElement>> modifiedPrivateFields = new IdentityHashMap<>();
    private final Map<String, Variable> thisVariables = new HashMap<>();
    /**
     * Variables modified by nested code, mapped to whether only their state changes.
     */
    private final Map<Variable, Boolean> mutableVariables = new HashMap<>();
    private Map<Variable, Boolean> mutableFields = new HashMap<>();
    private Map<CtVariable<?>, Variable> localVariables = new IdentityHashMap<>();
    /**
     * Per-method element indices, cleared after each top-level method. The interprocedural map is
     * built on top of them and survives until clear().
     */
    private final IndicesMap indices = new IndicesMap(0, null);
    private final IndicesMap interproceduralIndices = new IndicesMap(Integer.MAX_VALUE, indices);
    /**
     * Element to value handle; only non-empty values are stored.
     */
    private final Map<CtElement, Long> values = new IdentityHashMap<>(128);
    /**
     * Per element, the (target type name, value handle) pairs recorded before each cast.
     */
    private final ListMultimap<CtElement, Pair<String, Long>> valueToTargetTypeBeforeCast = Multimaps.newListMultimap(
        new IdentityHashMap<>(128), ArrayList::new);
    private final Map<CtElement, MethodAnnotation> invocations = new IdentityHashMap<>();
    private final Map<CtElement, MethodAnnotation> methodRefs = new IdentityHashMap<>();
    /**
     * Signature to the type that supplied a manual annotation, or VOID when none did.
     */
    private Map<String, CtTypeReference<?>> cacheAnnotations = new ConcurrentHashMap<>();
    /**
     * Labelled statement to the label name generated for breaks that target it.
     */
    private final Map<CtStatement, String> breakContainers = new IdentityHashMap<>();
    private final Map<CtStatement, ValuesContainer> continueContainers = new IdentityHashMap<>();
    private final TypesCache typesCache = new TypesCache();
    private final VariablesCache variablesCache = new VariablesCache(typesCache);
    /**
     * One shared instance returned for every case with no targets.
     */
    private final ConditionTargets emptyTargets = new ConditionTargets();
    private final ConstraintSolver constraintSolver;
    private boolean isUnreachable = false;
    private boolean isFirstIteration = false;
    /**
     * Summary annotations of visited methods, keyed by declaration identity; each holder is
     * released in clear().
     */
    private final Map<CtExecutable<?>, AnnotationHolder> interproceduralInformation = new IdentityHashMap<>();
    /**
     * Held weakly, and swapped in and out around each visited method body.
     */
    private WeakReference<CtExecutable<?>> currentMethod = null;
    private final CallGraphVisitor callGraphVisitor = new CallGraphVisitor();
    /**
     * Every method name that has some manual annotation, split from a comma-joined list;
     * findManualAnnotation rejects other names before any lookup.
     */
    private final Set<String> nameAnnotations = new HashSet<>(Arrays.asList(TypesCache.getNativeAnnotations().getAllNameAnnotations(',').split(",")));

}

/*
 * Reports calls that modify a collection inside code that is iterating over that same collection.
 * Three iteration forms are recognised: enhanced for loops, forEach calls on an Iterable or Stream
 * whose argument is a lambda or method reference, and while, do and for loops whose condition
 * calls hasNext or hasPrevious on an iterator produced by iterator() or listIterator(). Each form
 * passes the iterated expression and the code run for each element to checkInvocations. That
 * method resolves the collection's actual type, requires the ConcurrentModificationUnsafe
 * classification, and flags each call or method reference on the same expression that is
 * classified as modifying its object, unless the call's block then leaves the loop.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.FunctionClassification;
import com.pelsatec.core.TypeClassification;
import com.pelsatec.core.Value;
import com.pelsatec.warnings.WarningLevel;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtCFlowBreak;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6053 extends PelsaTecRule {
    /**
     * The extended message takes the collection variable and the simple name of its resolved type.
     */
    private final Pattern rule = new PatternBuilder()
            .setMessage("The collection is modified while the iteration is in progress. ConcurrentModificationException may occur.")
            .setExtendedMessage("The '%s' collection of '%s' type is modified while iteration is in progress. ConcurrentModificationException may occur.")
            .setLevel(WarningLevel.LEVEL_1)
            .setSastId("CERT-MSC06-J")
            .build();

    /**
     * Exempts a modifying call whose enclosing block ends with a flow break other than continue
     * (break, return, throw) or a call annotated NoReturn. After break, return, throw or a no-return call
     * the loop fetches no further element. Only the block directly holding the call is examined.
     */
    private boolean isInBlockThatLeavesLoop(CtInvocation<?> invocation) {
        // Only a direct parent block counts, so a call used inside a larger expression has a
        // non-block parent and is never exempt.
        CtElement parent = invocation.getParent();
        if (parent instanceof CtBlock) {
            CtStatement lastStatement = ((CtBlock<?>) parent).getLastStatement();
            // Example: `list.remove(x); break;` in one block is exempt, but `list.remove(x);
            // continue;` is not, because continue goes on to fetch the next element. Only the
            // block's last statement is tested, whatever lies between it and the call.
            return lastStatement instanceof CtCFlowBreak && !(lastStatement instanceof CtContinue) ||
                    lastStatement instanceof CtInvocation &&
                            getMethodAnnotation((CtInvocation<?>) lastStatement).is(FunctionClassification.NoReturn);
        }
        return false;
    }

    @Nullable
    private CtTypeReference<?> getActualDeclaredType(CtVariableRead<?> collectionExpr) {
        // For a field, the type comes from the field's initializer, so a field declared as List
        // and set to `new ArrayList<>()` yields ArrayList. A field with no initializer, or one
        // whose initializer has an array type, yields null.
        if (collectionExpr instanceof CtFieldRead) {
            CtTypeReference<?> type = Optional.ofNullable(collectionExpr.getVariable())
                    .map(CtVariableReference::getDeclaration)
                    .map(CtVariable::getDefaultExpression)
                    .map(CtTypedElement::getType)
                    .orElse(null);
            if (type != null && !(type instanceof CtArrayTypeReference)) {
                return type;
            }
        } else {
            // For local variables and parameters, the type is that of the element the data flow
            // records as the definition of the value being read.
            Value value = getDataFlow().getValue(collectionExpr);
            CtElement definition = getDataFlow().getExpressionByIndex(value.getDefinition());
            if (definition instanceof CtTypedElement) {
                return ((CtTypedElement<?>)definition).getType();
            }
        }
        return null;
    }

    private void checkInvocations(CtElement body, CtExpression<?> collectionExpr) {
        // Only plain variable or field reads are checked; any other iterated expression, including
        // null, is ignored.
        if (!(collectionExpr instanceof CtVariableRead)) {
            return;
        }
        CtTypeReference<?> type = getActualDeclaredType((CtVariableRead<?>) collectionExpr);
        if (type == null) {
            return;
        }
        Annotation typeAnnotation = getDataFlow().getTypeAnnotation(type.getQualifiedName());
        // Nothing is reported unless the resolved type has a classification record marking it
        // ConcurrentModificationUnsafe.
        if (typeAnnotation != null && typeAnnotation.is(TypeClassification.ConcurrentModificationUnsafe)) {
            // Method references are gathered as well as invocations, because passing
            // `list::remove` along can modify the list just as a direct call does.
            List<CtElement> invs = body.getElements(e -> e instanceof CtInvocation
                    || e instanceof CtExecutableReferenceExpression);

            // Keeps elements whose target equals the iterated expression, ignoring casts, so
            // `((List) items).add(x)` matches `items`. Both element kinds implement
            // CtTargetedExpression, so the cast holds for every element kept by the query above.
            invs = invs.stream()
                    .filter(e -> ((CtTargetedExpression<?, ?>)e).getTarget() != null &&
                            RulesUtils.equals(((CtTargetedExpression<?, ?>)e).getTarget(), collectionExpr, Equality.IGNORE_CASTS))
                    .collect(Collectors.toList());

            for (CtElement inv : invs) {
                if ((inv instanceof CtExecutableReferenceExpression && getMethodAnnotation((CtExecutableReferenceExpression<?, ?>)inv)
                        .is(FunctionClassification.ModifiesObject))
                        || (inv instanceof CtInvocation && getMethodAnnotation((CtInvocation<?>)inv)
                        .is(FunctionClassification.ModifiesObject))) {
                    // An exempt call is skipped; the remaining calls on this collection in this
                    // body are still checked.
                    if (inv instanceof CtInvocation && isInBlockThatLeavesLoop((CtInvocation<?>)inv)) {
                        continue;
                    }
                    // The warning is placed on the modifying call itself and names the iterated
                    // variable.
                    CtVariableReference<?> variable = ((CtVariableRead<?>)collectionExpr).getVariable();
                    rule.add(inv, variable, type.getSimpleName());
                }
            }
        }
    }

    @Nullable
    private CtExpression<?> skipStreams(final CtTargetedExpression<?, ?> expression) {
        // Walks back through a chain of calls whose static type is Stream to the expression the
        // chain started from. For `items.stream().filter(p).forEach(...)`, the targets filter(p)
        // and stream() are skipped and `items` is returned.
        CtExpression<?> target = expression.getTarget();
        while (target instanceof CtInvocation
                && target.getType().getQualifiedName().equals("java.util.stream.Stream")) {
            target = ((CtInvocation<?>) target).getTarget();
        }
        return target;
    }

    @Override
    public void visitCtForEach(CtForEach foreach) {
        // The enhanced for body is checked against the loop's iterable expression.
        checkInvocations(foreach.getBody(), foreach.getExpression());
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        // A forEach call with no explicit target is ignored, since there is no collection
        // expression to match against.
        if (invocation.getTarget() == null) {
            return;
        }
        Annotation methodAnnotation = getMethodAnnotation(invocation);
        // The method is identified through its classification record's name, not through the raw
        // call.
        if (!methodAnnotation.getName().equals("forEach")) {
            return;
        }
        // Both Iterable.forEach and Stream.forEach qualify; Map.forEach does not, because Map is
        // not an Iterable.
        if (!(getTypes().isSubtypeOf(invocation.getTarget(), "java.lang.Iterable")
                || getTypes().isSubtypeOf(invocation.getTarget(), "java.util.stream.Stream"))) {
            return;
        }
        // forEach on these types takes exactly one argument, the per-element action.
        CtExpression<?> argument = invocation.getArguments().get(0);
        CtExpression<?> target = skipStreams(invocation);
        if (target == null) {
            return;
        }

        // Other argument kinds, such as a variable holding a Consumer, are not examined, since
        // their code is not available at the call.
        if (!(argument instanceof CtLambda)) {
            if (argument instanceof CtExecutableReferenceExpression) {
                checkInvocations(argument, target);
            }
        } else {
            // An expression lambda such as `x -> list.remove(x)` has an expression, while a block
            // lambda has a body instead.
            CtExpression<?> lambdaExpression = ((CtLambda<?>)argument).getExpression();
            CtBlock<?> lambdaBody = ((CtLambda<?>)argument).getBody();
            if (lambdaExpression != null) {
                checkInvocations(lambdaExpression, target);
            } else if (lambdaBody != null) {
                checkInvocations(lambdaBody, target);
            }
        }
    }

    @NotNull
    Set<CtExpression<?>> getIteratingCollections(CtLoop loop) {
        // Only iterator-driven loops are found: the condition must call hasNext or hasPrevious on
        // an Iterator variable whose current data-flow definition is an iterator() or
        // listIterator() call. Example: `Iterator<T> it = list.iterator(); while (it.hasNext())
        // ...` yields `list`, while an index loop `for (int i = 0; i < list.size(); i++)` yields
        // nothing. Loops of any other kind get an empty set.
        Set<CtExpression<?>> iteratingCollections = new HashSet<>();
        CtExpression<?> loopingExpression;
        if (loop instanceof CtWhile) {
            loopingExpression = ((CtWhile)loop).getLoopingExpression();
        } else if (loop instanceof CtDo) {
            loopingExpression = ((CtDo)loop).getLoopingExpression();
        } else if (loop instanceof CtFor) {
            loopingExpression = ((CtFor)loop).getExpression();
        } else {
            return iteratingCollections;
        }
        if (loopingExpression == null) {
            return iteratingCollections;
        }
        List<CtInvocation<?>> invocations = loopingExpression.getElements(new TypeFilter<>(CtInvocation.class));
        for (CtInvocation<?> inv : invocations) {
            if (inv.getTarget() != null
                    && inv.getTarget() instanceof CtVariableRead
                    && (inv.getExecutable().getSimpleName().equals("hasNext") || inv.getExecutable().getSimpleName().equals("hasPrevious"))
                    && (getTypes().isSubtypeOf(inv.getTarget(), "java.util.Iterator") || getTypes().isSubtypeOf(inv.getTarget(),
                    "java.util.ListIterator"))) {
                long definitionLong = getDataFlow().getValue(inv.getTarget()).getDefinition();
                CtElement definition = getDataFlow().getExpressionByIndex(definitionLong);
                if (definition instanceof CtInvocation) {
                    Annotation methodAnnotation = getMethodAnnotation((CtInvocation<?>) definition);

                    if (!(methodAnnotation.getName().equals("iterator") || methodAnnotation.getName().equals("listIterator"))) {
                        continue;
                    }
                    CtExpression<?> target = ((CtInvocation<?>) definition).getTarget();
                    // An unqualified iterator() call has a null target; the null is stored and
                    // later rejected by checkInvocations because it is not a variable read.
                    iteratingCollections.add(target);
                }
            }
        }
        return iteratingCollections;
    }

    @Override
    public void visitCtWhile(CtWhile whileLoop) {
        Set<CtExpression<?>> iteratingCollections = getIteratingCollections(whileLoop);
        // Every collection found in the condition is checked against the loop body.
        iteratingCollections.forEach(collectionExpr -> checkInvocations(whileLoop.getBody(), collectionExpr));
    }

    @Override
    public void visitCtDo(CtDo doLoop) {
        Set<CtExpression<?>> iteratingCollections = getIteratingCollections(doLoop);
        iteratingCollections.forEach(collectionExpr -> checkInvocations(doLoop.getBody(), collectionExpr));
    }

    @Override
    public void visitCtFor(CtFor forLoop) {
        Set<CtExpression<?>> iteratingCollections = getIteratingCollections(forLoop);
        iteratingCollections.forEach(collectionExpr -> checkInvocations(forLoop.getBody(), collectionExpr));
        // Update statements run on every pass as well, so `for (Iterator<T> it = c.iterator();
        // it.hasNext(); c.add(x))` is reported through them.
        for (CtStatement updateStatement : forLoop.getForUpdate()) {
            iteratingCollections.forEach(collectionExpr -> checkInvocations(updateStatement, collectionExpr));
        }
    }

}

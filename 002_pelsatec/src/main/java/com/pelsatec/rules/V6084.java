/*
 * Reports a return statement whose returned local Collection or Map is known to be empty.
 * visitCtReturn narrows the case in stages. First, the dataflow value of the returned expression
 * must be definitely empty. Next, the expression must read a local variable of a Collection or Map
 * subtype whose initializer is an empty-style constructor call. Then the enclosing block is
 * scanned, and the check gives up if another return yields the same variable or any access could
 * fill it. Severity starts at LEVEL_2 and becomes LEVEL_1 when the block also declares a local
 * whose type is a subtype of the element type.
 */
package com.pelsatec.rules;

import com.pelsatec.Box;
import com.pelsatec.core.FunctionClassification;
import com.pelsatec.core.Tribool;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.factory.TypeFactory;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtActualTypeContainer;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.reference.CtWildcardReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6084 extends PelsaTecRule
{

    /**
     * Shared factory, used only for its constant references INTEGER_PRIMITIVE, COLLECTION and MAP.
     */
    private static final TypeFactory TYPE_FACTORY = new TypeFactory();

    /**
     * The single %s receives the variable's simple name.
     */
    private final Pattern pattern = new PatternBuilder()
            .setMessage("Collection '%s' is always returned empty. Consider checking for elements that were forgotten to be added.")
            .build();

    /**
     * True only for a constructor call with at most one argument, all of them of type int or
     * Integer. A null initializer or any other expression gives false.
     */
    private boolean isEmptyInitializer(CtExpression<?> initializer)
    {
        // unbox() lets Integer arguments match int, and a null argument type makes the check fail
        // rather than throw. An empty argument list passes allMatch, so new HashMap<>() and new
        // ArrayList<>(16) both give true, while new ArrayList<>(other) gives false.
        return Box.ofNullable(initializer)
                .safeCast(CtConstructorCall.class)
                .map(it -> (CtConstructorCall<?>) it)
                .map(CtConstructorCall::getArguments)
                .filter(it -> it.size() <= 1 && it.stream().allMatch(arg -> arg.getType() != null && TYPE_FACTORY.INTEGER_PRIMITIVE.equals(arg.getType().unbox())))
                .isPresent();
    }

    /**
     * Resolves the declaration of the variable that a return reads directly; any other returned
     * expression drops out at safeCast, leaving an empty Box. Callers compare these declarations
     * by reference identity.
     */
    private Box<CtVariable<?>> getReturnedVariable(CtReturn<?> returnStatement)
    {
        return Box.of(returnStatement)
                .map(CtReturn::getReturnedExpression)
                .safeCast(CtVariableRead.class)
                .map(CtVariableRead::getVariable)
                .map(CtVariableReference::getDeclaration);
    }

    @Override
    public <R> void visitCtReturn(final CtReturn<R> returnStatement)
    {
        // Only a definite True goes on; False and unknown results both end the visit.
        final Tribool isEmpty = getValue(returnStatement.getReturnedExpression()).getVirtualValue()
                .toContainer().isEmptyContainer();
        if (isEmpty != Tribool.True) return;
        // The CtLocalVariable filter excludes parameters and fields.
        final Box<CtVariable<?>> variable = getReturnedVariable(returnStatement)
                .filter(CtLocalVariable.class::isInstance)
                .filter(it -> it.getType().isSubtypeOf(TYPE_FACTORY.COLLECTION) ||
                        it.getType().isSubtypeOf(TYPE_FACTORY.MAP));
        // A variable initialized any other way, e.g. List x = load(), is ignored even when
        // dataflow says it is empty.
        if (variable.isEmpty() || !isEmptyInitializer(variable.get().getDefaultExpression())) return;

        // Find this variable accesses
        final CtBlock<?> containingBlock = variable.get().getParent(CtBlock.class);
        // A block of two or fewer statements, e.g. only the declaration and the return, is
        // skipped.
        if (containingBlock.getStatements().size() <= 2) return;
        // getElements searches the whole subtree of the block. Another return of the same
        // declaration means the variable leaves through a second path, so the rule stays silent.
        for (final CtReturn<?> otherReturn : containingBlock.getElements(new TypeFilter<>(CtReturn.class)))
        {
            if (otherReturn == returnStatement) continue;
            if (getReturnedVariable(otherReturn).filter(it -> it == variable.get()).isPresent())
                return;
        }
        // Every read or write in the block counts, including those in nested statements and
        // lambdas.
        for (final CtVariableAccess<?> variableAccess : containingBlock.getElements(new TypeFilter<>(CtVariableAccess.class)))
        {
            Box<CtVariableAccess<?>> variableAccessBox = Box.of(variableAccess);
            if (variableAccess instanceof CtVariableRead)
            {
                Box<? extends CtVariableRead<?>> variableRead = variableAccessBox
                        .map(it -> (CtVariableRead<?>) it)
                        .filter(it -> it.getVariable().getDeclaration() == variable.get());

                // An example is fill(list) where fill's method annotation is not pure: the
                // argument may be filled, so no warning is given.
                boolean isArgumentForImpureFunction = variableRead
                        .filter(it -> it.getRoleInParent() == CtRole.ARGUMENT)
                        .map(CtElement::getParent)
                        .safeCast(CtInvocation.class)
                        .map(this::getMethodAnnotation)
                        .filter(it -> !it.getPure())
                        .isPresent();

                // The read sits directly inside an assignment, e.g. other = list, so elements may
                // be added through the other name.
                boolean isAssignedToAnotherVariable = variableRead.map(CtElement::getParent)
                        .filter(CtAssignment.class::isInstance)
                        .isPresent();

                // An example is list::add passed on, where the dataflow annotation classifies the
                // referenced method as ModifiesObject.
                boolean isUsedInMethodReferences = variableRead
                        .map(CtElement::getParent)
                        .filter(CtExecutableReferenceExpression.class::isInstance)
                        .map(CtExecutableReferenceExpression.class::cast)
                        .map(reference -> getDataFlow().getMethodAnnotation(reference))
                        .filter(annotation -> annotation.getAnnotation().is(FunctionClassification.ModifiesObject))
                        .isPresent();

                if (isArgumentForImpureFunction || isAssignedToAnotherVariable || isUsedInMethodReferences)
                    return;
            }
            // Only field writes are targeted expressions here, e.g. list.field = x; a target that
            // reads this variable counts as a modification.
            if (variableAccess instanceof CtVariableWrite)
            {
                boolean hasFieldModifications = variableAccessBox
                        .safeCast(CtTargetedExpression.class)
                        .map(CtTargetedExpression::getTarget)
                        .safeCast(CtVariableRead.class)
                        .filter(it -> it.getVariable().getDeclaration() == variable.get())
                        .isPresent();
                if (hasFieldModifications) return;
            }
        }

        // Raise the level if the block has a local variable of the element type
        WarningLevel level = WarningLevel.LEVEL_2;
        // The last type argument is the value type, so Map<K, V> gives V and List<E> gives E. A
        // wildcard is replaced by its bound, so List<? extends Foo> gives Foo.
        final Box<CtTypeReference<?>> collectionType = variable
                .map(CtVariable::getType)
                .map(CtActualTypeContainer::getActualTypeArguments)
                .filter(it -> !it.isEmpty())
                .map(it -> it.get(it.size() - 1))
                .map(it -> it instanceof CtWildcardReference ? ((CtWildcardReference) it).getBoundingType() : it);
        // An example is a local Foo item in the same block as a List<Foo>, which makes LEVEL_1.
        if (collectionType.isPresent() && containingBlock.getElements(new TypeFilter<>(CtLocalVariable.class))
                .stream().map(CtVariable::getType)
                .anyMatch(it -> it.isSubtypeOf(collectionType.get())))
            level = WarningLevel.LEVEL_1;
        // The warning sits on the return and carries an extra source position at the variable's
        // declaration.
        pattern.add(returnStatement, variable.get().getSimpleName())
                .addSourcePosition(variable.get(), getModule()).setLevel(level);
    }
}

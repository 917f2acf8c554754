package com.pelsatec.rules;

import com.pelsatec.core.TypeCollectionArg;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.reference.CtTypeReference;

/**
 * <p>Passing objects of incompatible types to the method of collection</p>
 *
 * <p>Objects of incompatible types are passed to the collection. Objects of wrong type may remain in the collection.
 * In future, it will cause the instability of collection or error in calculations. For example, a collection can be a member function, as shown below:</p>
 *
 * <p>
 * List<Positive> set;<br>
 * void f(Integer n){ <br>
 * Integer abs = Math.abs(n); <br>
 * if (abs > 0) {<br>
 * set.add(n);}<br>
 * }
 * </p>
 * <p>
 * In this example, the passed argument is Integer type. Positive class is supposed to contain Integer elements.
 * However, the negative Integer numbers can be added to the class. This will disrupt the correct operation of the function.
 */
public class V6066 extends PelsaTecRule
{
    private final Pattern rule = new PelsaTecRule.PatternBuilder().
            setMessage("Passing objects of incompatible types to the method of collection.").
            setExtendedMessage("The type of object passed as argument is incompatible with the type of collection: %s, %s.").
            setSastId("CERT-EXP04-J").
                    build();


    @Override
    public <T> void visitCtInvocation(final CtInvocation<T> invocation)
    {
        // The called method's annotation gives the index of the argument that goes into the
        // collection. A negative index means there is none. An index past the last argument is
        // ignored.
        final int indexArgument = getMethodAnnotation(invocation).getCollectionArgument().getIndex();

        if (indexArgument >= 0 && indexArgument < invocation.getArguments().size())
        {
            final List<CtExpression<?>> args = new ArrayList<>();
            args.add(invocation.getTarget());
            args.add(invocation.getArguments().get(indexArgument));

            // Index 0 holds the target's type and index 1 the argument's. A null result ends the
            // check.
            final List<CtTypeReference<?>> types =  V6058.getTypes(args);
            if (types == null)
            {
                return;
            }

            CtTypeReference<?> type1 = types.get(0);
            final CtTypeReference<?> type2 = types.get(1);


            TypeCollectionArg expectedArgumentKind = getMethodAnnotation(invocation).getCollectionArgument().getType();

            boolean isType2Collection = type2.isSubtypeOf(type2.getFactory().Type().COLLECTION);

            // Element mode: the argument should be a single element, so it is compared with the
            // collection's only type argument. Raw targets and targets with two type arguments,
            // such as maps, are skipped.
            if (expectedArgumentKind == TypeCollectionArg.Element)
            {
                if (type1.getActualTypeArguments().size() != 1)
                {
                    return;
                }

                final CtTypeReference<?> typeTargetCollection = type1.getActualTypeArguments().get(0);

                // An Object element type accepts any argument.
                if (typeTargetCollection.equals(typeTargetCollection.getFactory().Type().OBJECT))
                {
                    return;
                }

                // A collection passed where an element is expected is reported at once, unless the
                // elements are themselves collections, as in List<List<String>>.
                if (isType2Collection)
                {
                    if (typeTargetCollection.isSubtypeOf(typeTargetCollection.getFactory().
                            Type().COLLECTION))
                    {
                        return;
                    }

                    final StringBuilder name1 = new StringBuilder();
                    RulesUtils.getSimpleNameType(typeTargetCollection, name1);

                    final StringBuilder name2 = new StringBuilder();
                    RulesUtils.getSimpleNameType(type2, name2);

                    rule.add(invocation, name1, name2).setLevel(isInsideTestSources(invocation) ?
                            WarningLevel.LEVEL_3 : WarningLevel.LEVEL_1);
                    return;
                }

                type1 = typeTargetCollection;
            }

            // A raw collection argument carries no element type to compare.
            if (isType2Collection && type2.getActualTypeArguments().isEmpty())
            {
                return;
            }

            // In element mode, a List<Integer> target with a String argument compares Integer with
            // String. Test sources get level 3 instead of 1.
            if (!RulesUtils.equals(type1, type2) && V6058.isWrongArguments(type1, type2, true, getTypes()))
            {
                final StringBuilder name1 = new StringBuilder();
                RulesUtils.getSimpleNameType(type1, name1);

                final StringBuilder name2 = new StringBuilder();
                RulesUtils.getSimpleNameType(type2, name2);
                rule.add(invocation, name1, name2).setLevel(isInsideTestSources(invocation)
                        ? WarningLevel.LEVEL_3 : WarningLevel.LEVEL_1);
            }
        }
    }
}

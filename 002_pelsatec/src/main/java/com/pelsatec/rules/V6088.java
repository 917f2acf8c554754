/*
 * Reports a conditional expression whose two branches have different numeric types and whose
 * result goes to a target of type Object or Number. In that case numeric promotion changes the
 * runtime type of the branch values; for example, c ? 1 : 2.0 stored in Object yields a Double.
 * visitCtConditional classifies the conditional and both branches with getNumberType. It then
 * derives the target type from where the conditional appears: a call argument (the matching
 * parameter, or the varargs component), a return (the enclosing executable's type), a local
 * variable initializer, or an assignment target.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Objects;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;

public class V6088 extends PelsaTecRule
{

    private final Pattern pattern = new PatternBuilder()
            .setMessage("Result of this expression will be implicitly cast to '%s'. Check if program logic handles it correctly.")
            .setLevel(WarningLevel.LEVEL_2).build();

    /**
     * Boxing makes int and Integer both map to java.lang.Integer. Non-numeric types such as
     * Boolean or String, and expressions without a resolvable type, give null.
     */
    private String getNumberType(CtExpression<?> expression)
    {
        final CtType<?> type = getType(expression);
        if (type == null) return null;
        CtTypeReference<?> typeReference = type.getReference().box();
        switch (typeReference.getQualifiedName())
        {
            case "java.lang.Byte":
            case "java.lang.Character":
            case "java.lang.Short":
            case "java.lang.Integer":
            case "java.lang.Long":
            case "java.lang.Float":
            case "java.lang.Double":
                return typeReference.getQualifiedName();
            default:
                return null;
        }
    }

    @Override
    public <T> void visitCtConditional(CtConditional<T> conditional)
    {
        // The conditional itself must also have a numeric type.
        if (getNumberType(conditional) == null) return;
        String thenType = getNumberType(conditional.getThenExpression());
        if (thenType == null) return;
        String elseType = getNumberType(conditional.getElseExpression());
        if (elseType == null) return;
        // Equal branch types mean no conversion takes place, so there is nothing to report.
        if (Objects.equals(thenType, elseType)) return;

        CtTypeReference<?> targetType = null;
        CtElement parent = conditional.getParent();
        if (conditional.getRoleInParent() == CtRole.ARGUMENT)
        {
            CtAbstractInvocation<?> invocation = conditional.getParent(CtAbstractInvocation.class);
            List<CtExpression<?>> arguments = invocation.getArguments();
            int index = -1;
            // The argument's position is found by reference identity, not by equals.
            for (int i = 0; i < arguments.size(); i++)
            {
                if (arguments.get(i) == conditional)
                {
                    index = i;
                    break;
                }
            }
            CtExecutable<?> declaration = invocation.getExecutable().getExecutableDeclaration();
            if (declaration == null) return;
            List<CtParameter<?>> parameters = declaration.getParameters();
            // An index past the last parameter is a varargs tail, e.g. f(Object... xs) called with
            // three arguments maps index 2 to xs.
            CtParameter<?> parameter = index >= parameters.size() ? parameters.get(parameters.size() - 1) : parameters.get(index);
            targetType = parameter.getType();
            // A varargs parameter type is an array, so Object[] becomes Object here.
            if (parameter.isVarArgs() && targetType instanceof CtArrayTypeReference)
                targetType = ((CtArrayTypeReference<?>) targetType).getComponentType();
        }
        else if (parent instanceof CtReturn)
            targetType = parent.getParent(CtExecutable.class).getType();
        else if (parent instanceof CtLocalVariable)
            targetType = ((CtLocalVariable<?>) parent).getType();
        else if (parent instanceof CtAssignment)
            targetType = ((CtAssignment<?, ?>) parent).getAssigned().getType();
        if (targetType == null) return;
        String fullName = targetType.getQualifiedName();
        // Primitive or specific targets, e.g. double d = c ? 1 : 2.0, are skipped; only Object and
        // Number remain.
        if (!Objects.equals(fullName, "java.lang.Object") && !Objects.equals(fullName, "java.lang.Number")) return;

        // The message names the conditional's own type as given by RulesUtils.getTypeName.
        pattern.add(conditional, RulesUtils.getTypeName(conditional));
    }
}

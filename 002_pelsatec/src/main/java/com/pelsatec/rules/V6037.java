/*
 * Reports a break, continue, return or throw that is a direct statement of a loop body, found by
 * visitCtLoop. Labeled loops, bodies that are not blocks and `while (true)` are skipped, and
 * visitCtForEach first lets through for-each loops shaped to take their first element. The four
 * patterns come from one builder, so they carry the same CWE and SAST id and differ only in
 * message.
 */
package com.pelsatec.rules;

import com.pelsatec.Lazy;

import java.util.List;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCFlowBreak;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtWhile;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtLocalVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6037 extends PelsaTecRule
{
    private final PelsaTecRule.PatternBuilder ruleBuilder = new PatternBuilder().setCwe(670).setSastId("CERT-MSC57-J");
    private final Pattern breakRule = ruleBuilder.setMessage("An unconditional 'break' within a loop.").build();
    private final Pattern continueRule = ruleBuilder.setMessage("An unconditional 'continue' within a loop.").build();
    private final Pattern returnRule = ruleBuilder.setMessage("An unconditional 'return' within a loop.").build();
    private final Pattern throwRule = ruleBuilder.setMessage("An unconditional 'throw' within a loop.").build();

    /**
     * Picks the pattern by the kind of flow break; a kind other than these four trips the
     * assertion when assertions are enabled.
     */
    private void add(CtElement pos)
    {
        if (pos instanceof CtBreak)
        {
            breakRule.add(pos);
        }
        else if (pos instanceof CtContinue)
        {
            continueRule.add(pos);
        }
        else if (pos instanceof CtReturn)
        {
            returnRule.add(pos);
        }
        else if (pos instanceof CtThrow)
        {
            throwRule.add(pos);
        }
        else
        {
            assert false;
        }
    }

    /**
     * Matches a body of exactly one `return expr;` whose expression uses the loop variable, as in
     * `for (T t : items) { return t; }`.
     */
    private boolean isOneReturnStatement(List<CtStatement> statements, CtForEach foreach)
    {
        return (statements.size() == 1)
               && statements.get(0) instanceof CtReturn
               && ((CtReturn<?>) statements.get(0)).getReturnedExpression() != null
               && containsVariableReference(((CtReturn<?>) statements.get(0)).getReturnedExpression(), (CtLocalVariableReference<?>) foreach.getVariable().getReference());
    }

    /**
     * Matches exactly two statements, one using the loop variable and then `break`, as in `for (T
     * t : items) { first = t; break; }`; an if, switch or try is not accepted as the first
     * statement.
     */
    private boolean isOneStatementWithBreak(List<CtStatement> statements, CtForEach foreach)
    {
        return (statements.size() == 2)
               && (statements.get(1) instanceof CtBreak)
               && !(statements.get(0) instanceof CtIf)
               && !(statements.get(0) instanceof CtSwitch)
               && !(statements.get(0) instanceof CtTry)
               && containsVariableReference(statements.get(0), (CtLocalVariableReference<?>) foreach.getVariable().getReference());
    }

    /**
     * Compares every element under element with the reference by equals, so any access to the loop
     * variable counts.
     */
    private boolean containsVariableReference(CtElement element, CtLocalVariableReference<?> variableReference)
    {
        return !element.getElements(el -> el.equals(variableReference)).isEmpty();
    }

    /**
     * Accepted shapes: the two shapes above; a try with one statement using the variable followed
     * by `break`; a single try whose body is one of the two shapes; and a single try with one
     * statement using the variable and a finally holding only `break`. Anything else, including a
     * non-block body, gives false.
     */
    private boolean isExceptionPrepareFirstElement(CtForEach foreach)
    {
        if (!(foreach.getBody() instanceof CtBlock))
        {
            return false;
        }

        List<CtStatement> statements = ((CtBlock<?>) foreach.getBody()).getStatements();
        if (statements.size() == 2)
        {
            if (isOneStatementWithBreak(statements, foreach))
            {
                return true;
            }
            return (statements.get(1) instanceof CtBreak && statements.get(0) instanceof CtTry
                    && ((CtTry) statements.get(0)).getBody().getStatements().size() == 1
                    && containsVariableReference(((CtTry) statements.get(0)).getBody().getLastStatement(),
                                                 (CtLocalVariableReference<?>) foreach.getVariable().getReference()));
        }

        if (statements.size() == 1)
        {
            if (isOneReturnStatement(statements, foreach))
            {
                return true;
            }

            if (statements.get(0) instanceof CtTry
                && (isOneReturnStatement(((CtTry) statements.get(0)).getBody().getStatements(), foreach)
                    || isOneStatementWithBreak(((CtTry) statements.get(0)).getBody().getStatements(), foreach)))
            {
                    return true;
            }

            if (statements.get(0) instanceof CtTry && ((CtTry) statements.get(0)).getBody().getStatements().size() == 1
                && containsVariableReference(((CtTry) statements.get(0)).getBody().getLastStatement(),
                                             (CtLocalVariableReference<?>) foreach.getVariable().getReference()))
            {
                CtBlock<?> bodyFinal = ((CtTry) statements.get(0)).getFinalizer();
                if (bodyFinal != null)
                {
                    return bodyFinal.getStatements().size() == 1 && (bodyFinal.getLastStatement() instanceof CtBreak);
                }
            }
        }
        return false;
    }

    @Override
    public void visitCtForEach(CtForEach foreach)
    {
        if (isExceptionPrepareFirstElement(foreach))
        {
            return;
        }
        // For-each loops not matched above get the same checks as any other loop.
        visitCtLoop(foreach);
    }

    @Override
    public void visitCtLoop(CtLoop loop)
    {
        if (loop.getLabel() != null)
        {
            return;
        }

        if (!(loop.getBody() instanceof CtBlock))
        {
            return;
        }

        // Only `while` is checked for a literal true condition; do-while and for loops are still
        // analyzed whatever their condition.
        if (loop instanceof CtWhile && RulesUtils.isTrueLiteral(((CtWhile) loop).getLoopingExpression()))
        {
            return;
        }

        // A continue anywhere in the body, even nested in an if, can skip a later flow break. So
        // only flow breaks on lines before the first continue, and a direct continue, count. With no continue the limit is
        // Integer.MAX_VALUE. Only the first direct candidate is reported.
        Lazy<Integer> firstContinue = Lazy.of(() -> loop.getBody().getElements(new TypeFilter<>(CtContinue.class)).stream().findFirst()
            .map(CtElement::getPosition).map(SourcePosition::getLine).orElse(Integer.MAX_VALUE));

        ((CtBlock<?>) loop.getBody()).getStatements().stream().filter(CtCFlowBreak.class::isInstance)
            .filter(st -> st instanceof CtContinue || st.getPosition().getLine() < firstContinue.get().intValue()).findFirst().ifPresent(this::add);
    }
}

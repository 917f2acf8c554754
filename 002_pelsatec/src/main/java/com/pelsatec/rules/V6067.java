/*
 * Reports switch statements where two or three non-default cases, once nested blocks are
 * flattened, hold the same statements ending in a control-flow break. visitCtSwitch filters the
 * cases, and getIdenticalCases flattens each with getAllStatements and groups them with
 * isEqualsStatements. Each group of two or three gets one warning at its first case, with the
 * other cases added as positions.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCFlowBreak;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSwitch;

/**
 * <p>Suspicious switch-case with equal code blocks</p>
 *
 * Single action for several switch-case blocks may indicate a programming error.
 */

public class V6067 extends PelsaTecRule
{
    private final Pattern rule = new PelsaTecRule.PatternBuilder().
            setMessage("Two or more case-branches perform the same actions.").
            setLevel(WarningLevel.LEVEL_3).
            setCwe(691).
            build();

    /**
     * Lists of different lengths are never equal. Otherwise the statements are compared
     * position by position.
     */
    private <S> boolean isEqualsStatements(@NotNull final List<CtStatement> stmt1, @NotNull final List<CtStatement> stmt2)
    {
        if (stmt1.size() != stmt2.size())
        {
            return false;
        }

        // Order matters, so the same statements in a different order do not match.
        return IntStream.range(0, stmt1.size()).allMatch(index -> RulesUtils.equals(stmt1.get(index), stmt2.get(index)));
    }

    /**
     * Recursively inlines nested blocks, so { a; { b; } } and a; b; yield the same list.
     */
    private List<CtStatement> getAllStatements(@NotNull final List<CtStatement> list)
    {
        final List<CtStatement> statements = new ArrayList<>();

        for (final CtStatement statement : list)
        {
            if (statement instanceof CtBlock)
            {
                statements.addAll(getAllStatements(((CtBlock<?>) statement).getStatements()));
            }
            else
            {
                statements.add(statement);
            }
        }

        return statements;
    }

    /**
     * Unlike getAllStatements, unwraps only blocks that are direct statements of the case, one
     * level deep.
     */
    private List<CtStatement> getAllStatementsFromCase(@NotNull final CtCase<?> ctCase)
    {
        final List<CtStatement> statements = new ArrayList<>();

        for (final CtStatement statement : ctCase.getStatements())
        {
            if (statement instanceof CtBlock)
            {
                statements.addAll(((CtBlock<?>) statement).getStatements());
            }
            else
            {
                statements.add(statement);
            }
        }

        return statements;
    }

    private <S> List<List<CtCase<? super S>>> getIdenticalCases(@NotNull final List<CtCase<? super S>> ctCaseList)
    {
        final List<ArrayList<CtCase<? super S>>> identicalCasesList = new ArrayList<>();

        for (final CtCase<? super S> ctCase : ctCaseList)
        {
            final List<CtStatement> statementsCtCase = getAllStatements(ctCase.getStatements());

            // Skips cases that fall through, whose last flattened statement is not a control-flow
            // break, and cases that are a lone break. By precedence this reads (non-empty and no
            // trailing break) or (single break), so a flattened empty list passes and is grouped.
            if (!statementsCtCase.isEmpty() &&
                    !(statementsCtCase.get(statementsCtCase.size() - 1) instanceof CtCFlowBreak) ||
                    statementsCtCase.size() == 1 && statementsCtCase.get(0) instanceof CtBreak)
            {
                continue;
            }

            boolean isAdded = false;

            for (final List<CtCase<? super S>> identicalCases : identicalCasesList)
            {
                // Each case is compared only with the first member of each group and joins the
                // first group that matches.
                if (!identicalCases.isEmpty() &&
                        isEqualsStatements(statementsCtCase, getAllStatements(identicalCases.get(0).getStatements())))
                {
                    identicalCases.add(ctCase);
                    isAdded = true;
                    break;
                }
            }

            if (!isAdded)
            {
                // Copied into an ArrayList because the singleton list cannot grow when later cases
                // join.
                identicalCasesList.add(new ArrayList<>(Collections.singletonList(ctCase)));
            }
        }

        // Example: case 1: x++; break; case 2: x++; break; case 3: y++; break; gives groups [1, 2]
        // and [3], and only [1, 2] is returned.
        return identicalCasesList.stream().filter(listIdenticalCases -> listIdenticalCases.size() > 1).collect(Collectors.toList());
    }

    @Override
    public <S> void visitCtSwitch(final CtSwitch<S> switchStatement)
    {
        // Empty cases are labels that fall into the next case, so they and default are left out.
        final List<CtCase<? super S>> listCases = switchStatement.getCases().stream().
                filter(arg -> !RulesUtils.isDefault(arg) && !arg.getStatements().isEmpty()).
                collect(Collectors.toList());

        final List<List<CtCase<? super S>>> identicalCasesList = getIdenticalCases(listCases);

        for (final List<CtCase<? super S>> identicalCases : identicalCasesList)
        {
            // Groups of more than three identical cases are not reported.
            if (identicalCases.size() > 3)
            {
                continue;
            }

            final WarningAdapter warning = rule.add(identicalCases.get(0));

            // The level moves from the pattern's LEVEL_3 to LEVEL_2 when the shared code has more
            // than one statement besides breaks and returns without a value. Example: x++; break;
            // counts one, while x++; y++; break; counts two.
            if (getAllStatements(identicalCases.get(0).getStatements()).stream().filter(arg -> !(arg instanceof CtBreak)).
                    filter(arg -> !(arg instanceof CtReturn) || ((CtReturn<?>)arg).getReturnedExpression() != null).count() > 1)
            {
                warning.setLevel(WarningLevel.LEVEL_2);
            }

            identicalCases.stream().skip(1).forEach(c -> warning.addSourcePosition(c, getModule()));
        }
    }
}

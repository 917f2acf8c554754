package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;
import spoon.reflect.cu.SourcePosition;

/**
 * Flags an `if` that starts on the same line where a preceding `if`, or its `else if` chain, ends.
 */
public class V6086 extends PelsaTecRule
{
    private final Pattern pattern = new PatternBuilder()
            .setMessage("Suspicious code formatting. 'else' keyword is probably missing.").setCwe(670).build();

    @Override
    public void visitCtIf(CtIf ifStatement)
    {
        // Cannot inspect code statements that are not inside of a block
        if (!(ifStatement.getParent() instanceof CtBlock)) return;
        SourcePosition currentPosition = ifStatement.getPosition();
        if (!currentPosition.isValidPosition()) return;

        List<CtStatement> statements = ((CtBlock<?>) ifStatement.getParent()).getStatements();
        int index = -1;
        for (int i = 0; i < statements.size(); i++)
        {
            // Check for reference equality
            if (statements.get(i) == ifStatement)
            {
                index = i;
                break;
            }
        }
        // Statement is not found or has no preceding statement
        if (index < 1) return;

        CtStatement previousStatement = statements.get(index - 1);
        if (!(previousStatement instanceof CtIf)) return;
        SourcePosition previousStatementPosition = previousStatement.getPosition();
        if (!previousStatementPosition.isValidPosition()) return;
        // Check if two 'if' statements are on the same line
        if (currentPosition.getLine() != previousStatementPosition.getEndLine()) return;

        CtIf nestedIfStatement = (CtIf) previousStatement;
        // Walks the `else if` chain of the previous `if`. The warning drops to level 2 when
        // RulesUtils.endsWithFlowControl holds for every then-branch.
        boolean breaksControlFlow = true;
        while (true)
        {
            breaksControlFlow = breaksControlFlow &&
                    RulesUtils.endsWithFlowControl(nestedIfStatement.getThenStatement());
            CtBlock<?> elseStatementBlock = (CtBlock<?>) nestedIfStatement.getElseStatement();
            // A null else marks the end of the chain.
            if (elseStatementBlock == null) break;
            // Only 'else if' chains (implicit blocks) are followed;
            // an explicit 'else' block ends the check
            if (!elseStatementBlock.isImplicit()) return;
            // Follow the chain only if the else branch holds a single 'if'
            if (elseStatementBlock.getStatements().size() != 1 ||
                    !(elseStatementBlock.getLastStatement() instanceof CtIf)) return;
            nestedIfStatement = (CtIf) elseStatementBlock.getLastStatement();
        }
        WarningLevel level = WarningLevel.LEVEL_1;
        if (breaksControlFlow)
            level = WarningLevel.LEVEL_2;

        pattern.add(ifStatement)
                .setLevel(level);
    }
}

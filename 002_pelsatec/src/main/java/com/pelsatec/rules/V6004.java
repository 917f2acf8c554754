package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtComment;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;
import spoon.reflect.declaration.CtElement;

public class V6004 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The 'then' statement is equivalent to the 'else' statement.")
            .setCwe(691)
            .build();

    private boolean containsTodoComment(CtBlock<?> block) {
        return getComments(block).stream()
                .map(CtComment::getContent)
                .map(String::toLowerCase)
                .anyMatch(
                        content -> content.contains("todo ")
                                || content.contains("todo: ")
                                || content.contains("todo(")
                );
    }

    /**
     * True when e sits directly in a block that is the else statement of an if, as an if inside
     * else { ... } does.
     */
    private boolean isElseClause(CtElement e) {
        if (e == null) return false;
        CtElement parent = e.getParent();
        if (parent == null) return false;
        if (!(parent instanceof CtBlock)) return false;
        CtElement topParent = parent.getParent();

        if (!(topParent instanceof CtIf)) return false;
        CtIf ifElement = (CtIf) topParent;
        CtStatement elseElement = ifElement.getElseStatement();
        return elseElement != null && elseElement == parent;
    }

    @Override
    public void visitCtIf(CtIf ifElement) {
        CtStatement thenStatement = ifElement.getThenStatement();
        CtStatement elseStatement = ifElement.getElseStatement();
        if (elseStatement == null) {
            return;
        }

        // Branches that are not blocks are never compared.
        if (thenStatement instanceof CtBlock && elseStatement instanceof CtBlock) {
            CtBlock<?> thenBody = (CtBlock<?>) thenStatement;
            CtBlock<?> elseBody = (CtBlock<?>) elseStatement;

            // Empty blocks should not be detected.
            if (thenBody.getStatements().isEmpty() || elseBody.getStatements().isEmpty()) {
                return;
            }

            if (RulesUtils.equals(thenBody, elseBody)) {
                WarningLevel level = WarningLevel.LEVEL_1;
                if (containsTodoComment(thenBody) || containsTodoComment(elseBody)) {
                    level = WarningLevel.LEVEL_2;
                }
                if (isElseClause(ifElement)) {
                    level = WarningLevel.LEVEL_3;
                }
                if (ifElement.getParent() != null) {
                    CtElement parent = ifElement.getParent().getParent();
                    if (isElseClause(parent)) {
                        // No warning when the enclosing statement lies in an else branch.
                        return;
                    }
                }
                // The warning is placed on the then branch, with the else branch added as a second
                // position.
                rule.add(thenStatement)
                        .setLevel(level)
                        .addSourcePosition(elseStatement, getModule());
            }
        }
    }
}

/*
 * Reports an else that belongs to an inner if although its indentation lines it up with the outer
 * if, as in a braceless "if (a) if (b) x(); else y();". visitCtIf looks for an outer if without an
 * else whose braceless then-branch ends with an if that has an else, and then compares source
 * columns.
 */
package com.pelsatec.rules;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;

public class V6047 extends PelsaTecRule {

    private final Pattern rule = new PatternBuilder()
            .setMessage("It is possible that this 'else' branch must apply to the previous 'if' statement.")
            .setCwe(670)
            .build();

    public void visitCtIf(CtIf ifStatement) {
        if (ifStatement.getElseStatement() != null) {
            return;
        }
        CtStatement thenPart = ifStatement.getThenStatement();
        // isImplicit marks a block that Spoon created for a then-branch written without braces, so
        // braced branches end the check.
        if (!(thenPart instanceof CtBlock)
                || !thenPart.isImplicit()
                || ((CtBlock<?>) thenPart).getStatements().isEmpty()) {
            return;
        }
        thenPart = ((CtBlock<?>) thenPart).getLastStatement();
        if (!(thenPart instanceof CtIf)) {
            return;
        }
        CtStatement elsePart = ((CtIf) thenPart).getElseStatement();
        if (elsePart == null) {
            return;
        }
        int indexLineElse = elsePart.getPosition().getLine();
        int indexLineIf = thenPart.getPosition().getLine();

        File file = thenPart.getPosition().getFile();
        // Reads the source lines from the inner if to its else and scans them from the end for the
        // last one containing "else", keeping that word's 0-based offset.
        List<String> listLines = getModule().getLines(file, indexLineIf, indexLineElse);
        ListIterator<String> iterator = listLines.listIterator(listLines.size());

        int spaceElse = -1;
        while (iterator.hasPrevious()) {
            String str = iterator.previous();
            spaceElse = str.indexOf("else");
            if (spaceElse != -1) {
                break;
            }
        }
        if (spaceElse == -1) {
            return;
        }
        int spaceIf = ifStatement.getPosition().getColumn();
        int spaceThen = thenPart.getPosition().getColumn();
        // The inner if must be indented deeper than the outer one.
        if (spaceIf >= spaceThen) {
            return;
        }
        // Columns are 1-based, the offset of "else" is 0-based
        if (spaceIf != spaceElse + 1) {
            return;
        }
        // E.g. an outer if at column 5 and "else" at offset 4 match, so the warning is placed on
        // the inner if.
        rule.add(thenPart);
    }
}

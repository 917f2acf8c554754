package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.io.File;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;

/**
 * <p> The V6132 diagnostic is about checking for the possible absence of an 'else' block. This
 * diagnostic works in cases where there is more than one line between the 'else' keyword and the
 * statement that follows it.
 * </p>
 */
public class V6132 extends PelsaTecRule {

  private final Pattern ruleExpression =
    new PatternBuilder()
      .setLevel(WarningLevel.LEVEL_1)
      .setCwe(691)
      .setMessage(
        "It is possible that 'else' block was forgotten or commented out, "
        + "thus altering the program's operation logics.")
      .build();

  @Override
  public void visitCtIf(CtIf ifElement) {
    // Reports a statement after 'else' that sits on a later line with the same indentation as the
    // 'else' line.
    File analyzedFile = ifElement.getPosition().getFile();
    CtStatement thenStatement = ifElement.getThenStatement();
    if (thenStatement == null) {
      return;
    }
    int thenStatementEndLine = thenStatement.getPosition().getEndLine();

    CtStatement elseStatement = ifElement.getElseStatement();
    if (elseStatement == null) {
      // There is no 'else' block
      return;
    }
    int elseStatementLine = elseStatement.getPosition().getLine();

    boolean hasCommentWithoutCode = false;
    int elseLine = -1;

    // Walks back from the statement's line to the end of the then branch, looking for the 'else'
    // line.
    for (int i = elseStatementLine; i >= thenStatementEndLine; --i) {
      Optional<String> sourceFileSearchLine = getModule().getLine(analyzedFile, i);
      if (sourceFileSearchLine.isEmpty()) {
        continue;
      }
      String currentLine = sourceFileSearchLine.get();
      if (i == elseStatementLine) {
        // On the statement's own line only the text before the 1-based column is searched, so the
        // statement's own text is not matched; column 9 keeps 8 characters.
        currentLine = currentLine.substring(0, elseStatement.getPosition().getColumn() - 1);
      }
      // Plain substring test, so 'else' inside an identifier or a comment also matches.
      if (currentLine.contains("else")) {
        elseLine = i;
        break;
      } else if (currentLine.matches("\\s*//.*")
          && !StringUtils.containsAny(currentLine, ';', '(', '{', '=')) {
        hasCommentWithoutCode = true;
      }
    }

    Optional<String> sourceFileLine = getModule().getLine(analyzedFile, elseStatementLine);

    if (sourceFileLine.isEmpty()) {
      return;
    }
    if (sourceFileLine.get().matches("^\\s*[{].*")) {
      // Ignore else blocks starting with '{'
      return;
    }

    // Example: 'else' on line 10 and the statement on line 12 differ by 2, so the check continues.
    if (elseStatementLine - elseLine <= 1) {
      // The 'else' keyword is on the same line as the statement or on the line right before it.
      return;
    }

    if (hasCommentWithoutCode) {
      // A plain-text comment (not commented-out code) precedes the statement
      return;
    }
    int statementSpaceCount = getAmountOfSpaces(sourceFileLine.get().toCharArray());
    int statementTabCount = getAmountOfTabs(sourceFileLine.get().toCharArray());
    sourceFileLine = getModule().getLine(analyzedFile, elseLine);

    if (sourceFileLine.isEmpty()) {
      return;
    }
    int elseSpaceCount = getAmountOfSpaces(sourceFileLine.get().toCharArray());
    int elseTabCount = getAmountOfTabs(sourceFileLine.get().toCharArray());

    // Indentation is compared as separate counts of leading spaces and tabs.
    if (statementSpaceCount == elseSpaceCount && statementTabCount == elseTabCount) {
      ruleExpression.add(elseStatement);
    }
  }

  /**
   * Counts leading spaces and skips tabs until another character: " \t  x" gives 3.
   */
  int getAmountOfSpaces(char[] chars) {
    int spaceCount = 0;
    for (char symbol : chars) {
      switch (symbol) {
        case '\t':
          break;
        case ' ':
          ++spaceCount;
          break;
        default:
          return spaceCount;
      }
    }
    return spaceCount;
  }

  /**
   * Counts leading tabs and skips spaces until another character: "\t \tx" gives 2.
   */
  int getAmountOfTabs(char[] chars) {
    int tabCount = 0;
    for (char symbol : chars) {
      switch (symbol) {
        case ' ':
          break;
        case '\t':
          ++tabCount;
          break;
        default:
          return tabCount;
      }
    }
    return tabCount;
  }
}

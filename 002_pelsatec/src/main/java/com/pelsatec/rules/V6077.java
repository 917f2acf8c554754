/*
 * Flags statement labels inside a switch that look like mistyped case or default labels.
 * visitCtSwitch gathers labelled statements placed directly in the switch or a case whose label
 * begins with "case" or is one edit away from "default". It drops any label that a labelled break
 * or continue in the switch targets. It then reports at most one per switch through one of the two
 * patterns.
 */
package com.pelsatec.rules;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtLabelledFlowBreak;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6077 extends PelsaTecRule {

  private final PatternBuilder ruleBuilder =
      new PatternBuilder().setCwe(478).setSastId("CERT-MSC57-J");
  Pattern ruleCase =
      ruleBuilder
          .setMessage(
              "Label named '%s:' is present inside a switch(). It is possible that these are"
                  + " misprints and '%s:' label should be used instead.")
          .build();
  Pattern ruleDefault =
      ruleBuilder
          .setMessage(
              "Label named '%s:' is present inside a switch(). It is possible that these are"
                  + " misprints and 'default:' label should be used instead.")
          .build();

  /**
   * A label counts as suspicious when it begins with "case" (e.g. "case1") or differs from
   * "default" by exactly one edit (e.g. "defalt" or "defaults").
   */
  private boolean isWrongLabel(@NotNull String label) {
    if (label.startsWith("case")) {
      return true;
    }
    return RulesUtils.calculateLevenshteinDistance(label, "default") == 1;
  }

  public <T> void visitCtSwitch(CtSwitch<T> switchStatement) {
    List<CtStatement> listWrongStatements =
        switchStatement
            .getElements(new TypeFilter<>(CtStatement.class))
            .stream()
            .filter(x -> x.getLabel() != null)
            .filter(x -> x.getParent() instanceof CtSwitch || x.getParent() instanceof CtCase)
            .filter(x -> isWrongLabel(x.getLabel()))
            .collect(Collectors.toList());
    if (listWrongStatements.isEmpty()) {
      return;
    }

    // The loop stops after the first warning, so reversing the collected order decides which
    // suspicious label is reported.
    Collections.reverse(listWrongStatements);
    List<CtLabelledFlowBreak> ctLabelledFlowBreaks = switchStatement.getElements(new TypeFilter<>(CtLabelledFlowBreak.class));

    for (CtStatement statement : listWrongStatements) {
      // A label named by a labelled break or continue is a real jump target, so it is not
      // reported.
      if (ctLabelledFlowBreaks.stream()
          .anyMatch(x -> statement.equals(x.getLabelledStatement()))) {
        continue;
      }
      String label = statement.getLabel();
      if (label.startsWith("case")) {
        // The suggestion drops the first four characters, so "case1" becomes "case 1".
        ruleCase.add(statement, label, String.format("case %s", label.substring(4)));
      } else {
        // A near-miss of default is reported only when the switch has no case that
        // RulesUtils.isDefault accepts.
        if (switchStatement.getCases().stream().anyMatch(RulesUtils::isDefault)) {
          continue;
        }
        ruleDefault.add(statement, label);
      }
      break;
    }
  }
}

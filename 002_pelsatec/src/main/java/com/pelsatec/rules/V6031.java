/*
 * Reports for loops nested inside another for loop that use the same single counter name. Each
 * visited loop is appended to a list kept under its counter name in counters.current(). Once a
 * name has two or more loops, the current loop's body is searched for any of those recorded loops.
 * A loop found there is reported unless some block between it and its nearest enclosing loop ends
 * with a control-flow break.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtCFlowBreak;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtStatement;
import spoon.reflect.declaration.CtElement;

public class V6031 extends PelsaTecRule {

  private final Pattern rule = new PatternBuilder()
      .setMessage("The variable is being used for this loop and for the outer loop.")
      .setExtendedMessage("The variable '%s' is being used for this loop and for the outer loop.")
      .setLevel(WarningLevel.LEVEL_2)
      .setCwe(691)
      .setSastId("CERT-MSC57-J")
      .build();

  /**
   * Maps each counter name to the for loops recorded under it, in visit order.
   */
  private final MethodInformation<Map<String, List<CtFor>>> counters = new MethodInformation<>(HashMap::new);

  /**
   * Walks up from the loop to its nearest enclosing loop, which is not itself examined, or to the
   * root; a block on that path ending with break, continue, return or throw means the loops do not
   * run together, so the method returns false.
   */
  private boolean isNotInBreakOrReturnBlock(@NotNull CtElement loop) {
    for (CtElement parent = loop.getParent(); parent != null && !(parent instanceof CtLoop); ) {
      if (parent instanceof CtBlock) {
        List<CtStatement> statements = ((CtBlock<?>) parent).getStatements();
        if (!statements.isEmpty() && statements.get(statements.size() - 1) instanceof CtCFlowBreak) {
          return false;
        }
      }

      parent = parent.getParent();
    }

    return true;
  }

  @Override
  public void visitCtFor(CtFor forLoop) {
    if (forLoop.getBody() == null) {
      return;
    }

    String counter = RulesUtils.getSingleLoopCounter(forLoop);
    if (counter == null) {
      return;
    }

    // The list is shared across calls, so a name seen once more makes it reach the size of two
    // needed below.
    List<CtFor> loops = counters.current().computeIfAbsent(counter, c -> new ArrayList<>());
    loops.add(forLoop);
    if (loops.size() < 2) {
      return;
    }

    // Recorded loops are matched by identity, so structurally equal loops elsewhere do not match;
    // each nested hit is reported with the outer loop as an extra position.
    forLoop.getBody().getElements(element -> loops.stream().anyMatch(l -> l == element)).stream()
        .filter(this::isNotInBreakOrReturnBlock)
        .forEach(loop -> rule
            .add(loop, counter)
            .addSourcePosition(forLoop, getModule()));
  }

}

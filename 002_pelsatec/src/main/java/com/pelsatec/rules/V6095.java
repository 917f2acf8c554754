/*
 * Reports calls to Thread.sleep made while a synchronized method or block holds its lock.
 * visitCtClass covers synchronized methods, and visitCtSynchronized covers blocks not already
 * inside a synchronized method or block of the same method. Both pass their collected invocations
 * to applyRule, which drops calls inside a lambda or anonymous class. It then emits one warning
 * per region, with the other sleeps attached as extra positions. The level starts at LEVEL_3 and
 * rises to LEVEL_2 when a sleep sits inside a loop, and that call becomes the main position.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.visitor.filter.TypeFilter;

/** The rule implements diagnostic rule V6095. */
public class V6095 extends PelsaTecRule {
  /**
   * The %s receives "method" or "block", depending on which visitor produced the region.
   */
  private final Pattern sleepPattern =
      new PatternBuilder()
          .setMessage("'Thread.sleep()' inside synchronized %s may cause decreased performance.")
          .setCwe(821)
          .setSastId("CERT-LCK09-J")
          .setSecId("SEC-SYNCHRONIZATION")
          .build();

  /**
   * Handles synchronized blocks. A block nested in a synchronized method or in another
   * synchronized block of the same method, with no lambda or anonymous class between them, is
   * skipped. The enclosing region already scans every
   * invocation inside it, so each sleep is reported once.
   */
  @Override
  public void visitCtSynchronized(CtSynchronized synchro) {
    CtBlock<?> block = synchro.getBlock();

    if (block == null) {
      return;
    }

    // Every invocation in the block is collected here, including those inside lambdas or anonymous
    // classes; applyRule filters those out.
    List<CtInvocation<?>> invocations = block.getElements(new TypeFilter<>(CtInvocation.class));
    // The nearest enclosing method bounds the upward searches, so they never look beyond the
    // current method.
    final CtElement bound = synchro.getParent(new TypeFilter<>(CtMethod.class));

    CtMethod<?> method =
        RulesUtils.getParentBounded(synchro.getParent(), bound, CtMethod.class);

    if (method != null
        && method.hasModifier(ModifierKind.SYNCHRONIZED)
        && !isInLambdaOrNewClass(synchro, method)) {
      return;
    }

    CtSynchronized ctSynchronized =
        RulesUtils.getParentBounded(synchro.getParent(), bound, CtSynchronized.class);

    if (ctSynchronized != null && !isInLambdaOrNewClass(synchro, ctSynchronized)) {
      return;
    }

    // The last argument false selects the word "block" in the message.
    applyRule(invocations, synchro, false);
  }

  @Override
  public <T> void visitCtClass(CtClass<T> ctClass) {
    // Only methods are scanned, since Java does not allow a constructor to be synchronized.
    Set<CtMethod<?>> methods = ctClass.getMethods();
    for (CtMethod<?> method : methods) {
      if (!method.hasModifier(ModifierKind.SYNCHRONIZED)) {
        continue;
      }
      CtBlock<?> methodBody = method.getBody();
      // A synchronized method without a body, such as a native one, has nothing to scan.
      if (methodBody == null) {
        continue;
      }

      List<CtInvocation<?>> invocations =
          methodBody.getElements(new TypeFilter<>(CtInvocation.class));
      applyRule(invocations, method, true);
    }
  }

  private void applyRule(List<CtInvocation<?>> invocations, CtElement bound, boolean isMethod) {
    // A deque lets the first sleep found inside a loop be moved to the front, where it becomes the
    // main warning position.
    Deque<CtInvocation<?>> sleepInvocations = new LinkedList<>();
    WarningLevel level = WarningLevel.LEVEL_3;

    for (CtInvocation<?> invocation : invocations) {
      if (!isThreadSleep(invocation)) {
        continue;
      }

      if (isInLambdaOrNewClass(invocation, bound)) {
        continue;
      }

      // Only the first in-loop sleep is moved to the front, and later ones are appended. Given s1
      // outside a loop, then s2 and s3 inside loops, the deque becomes [s2, s1, s3] with LEVEL_2.
      if (level != WarningLevel.LEVEL_2
          && RulesUtils.getParentBounded(invocation, bound, CtLoop.class) != null) {
        sleepInvocations.addFirst(invocation);
        level = WarningLevel.LEVEL_2;
      } else {
        sleepInvocations.add(invocation);
      }
    }

    // The front call becomes the main position, and each remaining call is attached to the same
    // warning.
    if (sleepInvocations.size() >= 1) {
      final WarningAdapter warning =
          sleepPattern
              .add(sleepInvocations.removeFirst(), isMethod ? "method" : "block")
              .setLevel(level);
      for (CtInvocation<?> invocation : sleepInvocations) {
        warning.addSourcePosition(invocation, getModule());
      }
    }
  }

  /**
   * Matches on the simple name sleep and a declaring type named java.lang.Thread. An unresolved
   * declaring type never matches.
   */
  private boolean isThreadSleep(CtInvocation<?> ctInvocation) {
    CtExecutableReference<?> executable = ctInvocation.getExecutable();
    if (!Objects.equals(executable.getSimpleName(), "sleep")) {
      return false;
    }

    if (executable.getDeclaringType() == null) {
      return false;
    }

    return Objects.equals(executable.getDeclaringType().getQualifiedName(), "java.lang.Thread");
  }

  /**
   * True when a lambda or anonymous class lies between the element and the bound, as found by the
   * bounded parent search.
   */
  private boolean isInLambdaOrNewClass(CtElement element, CtElement bound) {
    CtElement ctLambda =
        RulesUtils.getParentBounded(element, bound, CtLambda.class);
    CtElement ctInlineClass =
        RulesUtils.getParentBounded(element, bound, CtNewClass.class);
    return ctLambda != null || ctInlineClass != null;
  }
}

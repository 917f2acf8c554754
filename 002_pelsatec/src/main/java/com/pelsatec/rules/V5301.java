/*
 * Reports empty catch blocks and empty finally blocks in try and try-with-resources statements
 * outside test sources. A catch is not reported when all its caught types are
 * InterruptedException, when all its caught types are in the excluded type set, or when its
 * parameter name starts with an excluded prefix.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.declaration.CtTypeInformation;

public class V5301 extends PelsaTecRule {
  /**
   * A multi-catch is excluded only when every caught type is in this set.
   */
  private static final Set<String> EXCLUDED_EXCEPTION_TYPES = Set.of(
          "java.lang.NumberFormatException",
          "java.time.format.DateTimeParseException",
          "java.text.ParseException",
          "java.net.MalformedURLException"
  );

  /**
   * Matched with case-sensitive `startsWith` on the catch parameter name: "ignored" and "expected"
   * match, while "e" and "toIgnore" do not.
   */
  private static final Set<String> EXCLUDED_EXCEPTION_NAMES = Set.of(
          "ignor",
          "skip",
          "suppress",
          "discard",
          "silenc",
          "expect",
          "benign"
  );

  /**
   * Must be declared before the patterns below; each `build` copies the current message, so both
   * patterns keep their own text while sharing the CWE, id and level.
   */
  private final PelsaTecRule.PatternBuilder ruleBuilder = new PatternBuilder()
          .setCwe(1069)
          .setSastId("OWASP-7.4.2, CERT-ERR00-J")
          .setLevel(WarningLevel.LEVEL_3);

  private final PelsaTecRule.Pattern emptyCatch = ruleBuilder
          .setMessage("An empty exception handler. Silent suppression of exceptions may hide the presence of bugs or vulnerabilities.")
          .build();

  private final PelsaTecRule.Pattern emptyFinally = ruleBuilder
          .setMessage("An empty 'finally' block. The block is excessive or incomplete.")
          .build();

  @Override
  public void visitCtTry(final CtTry tryBlock) {
    apply(tryBlock);
  }

  @Override
  public void visitCtTryWithResource(final CtTryWithResource tryWithResource) {
    apply(tryWithResource);
  }

  private void apply(@NotNull final CtTry ctTry) {
    if (isInsideTestSources(ctTry)) {
      return;
    }

    // check catch
    final List<CtCatch> catchers = ctTry.getCatchers();
    for (final CtCatch catcher : catchers) {
      if (
        !isInterrupted(catcher) && // do not consider an exception thrown when a thread is interrupted
                !typeOfExceptionIsExcluded(catcher) &&
                !nameOfExceptionIsExcluded(catcher) &&
                catcher.getBody().getStatements().isEmpty())
      {
        emptyCatch.add(catcher);
      }
    }

    // check finally
    final CtBlock<?> finalizer = ctTry.getFinalizer();
    // The finalizer is null when the statement has no finally block.
    if (finalizer != null && finalizer.getStatements().isEmpty()) {
      emptyFinally.add(finalizer);
    }
  }

  private boolean typeOfExceptionIsExcluded(@NotNull final CtCatch ctCatch) {
    return ctCatch.getParameter()
            .getMultiTypes()
            .stream()
            .map(CtTypeInformation::getQualifiedName)
            .allMatch(EXCLUDED_EXCEPTION_TYPES::contains);
  }

  private boolean nameOfExceptionIsExcluded(@NotNull final CtCatch ctCatch) {
    return EXCLUDED_EXCEPTION_NAMES.stream()
            .anyMatch(name -> ctCatch.getParameter().getSimpleName().startsWith(name));
  }

  private boolean isInterrupted(@NotNull final CtCatch ctCatch) {
    // True only when every caught type is InterruptedException, so a multi-catch that also catches
    // another type is still checked.
    return ctCatch.getParameter()
            .getMultiTypes()
            .stream()
            .allMatch(type -> type.getQualifiedName().equals("java.lang.InterruptedException"));
  }

}

/*
 * Reports calls named getRequestedSessionId whose target's static type is
 * jakarta.servlet.http.HttpServletRequest, skipping test sources.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.reference.CtTypeReference;

public class V5316 extends PelsaTecRule {

   private final Pattern rule = new PatternBuilder()
         .setCwe(807)
         .setSecId("SEC-SECURITY")
         .setMessage("The use of HttpServletRequest#getRequestedSessionId is discouraged as it may expose security risks.")
         .setLevel(WarningLevel.LEVEL_3)
         .build();

   @Override
   public <T> void visitCtInvocation(CtInvocation<T> inv) {
      if (isInsideTestSources(inv)) {
         return;
      }

      // A call with no target expression ends here, before any type is read.
      final CtExpression<?> target = inv.getTarget();
      if (target == null) {
         return;
      }

      // The qualified name of the target's static type must equal the interface name exactly, so a
      // target typed as any other type, including a subinterface, does not match.
      final CtTypeReference<?> type = target.getType();
      if (type == null) {
         return;
      }

      // Check, if the invocation is a call of jakarta.servlet.http.HttpServletRequest.getRequestedSessionId
      if (type.getQualifiedName().equals("jakarta.servlet.http.HttpServletRequest")
            && inv.getExecutable().getSimpleName().equals("getRequestedSessionId")) {
         rule.add(inv);
      }
   }
}

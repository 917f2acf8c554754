/*
 * Reports each class outside test sources that is a subtype of the type returned by
 * MessageDigest.getInstance, that is MessageDigest, treating it as a home-made cryptographic
 * algorithm. digestInvocation serves only as the source of that type reference. The report is
 * attached to the class declaration.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Optional;

import spoon.Launcher;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtClass;

public class V5317 extends PelsaTecRule {

   private static final Launcher launcher = new Launcher();

   private static final CtInvocation<?> digestInvocation = (CtInvocation<?>) launcher.getFactory()
         .createCodeSnippetExpression("java.security.MessageDigest.getInstance(\"\")").compile();

   private final Pattern rule = new PatternBuilder()
         .setCwe(327)
         .setSastId("OWASP-6.2.2")
         .setSecId("SEC-SECURITY")
         .setMessage("Implementing your own cryptographic algorithm is strongly discouraged.")
         .setLevel(WarningLevel.LEVEL_2)
         .build();

   public <T> void visitCtClass(CtClass<T> ctClass) {
      if (isInsideTestSources(ctClass)) {
         return;
      }

      Optional.of(ctClass)
            .filter(clazz -> ctClass.isSubtypeOf(digestInvocation.getType()))
            .ifPresent(obj -> rule.add(ctClass));
   }
}

/*
 * Reports SSLContext.getInstance calls whose protocol argument evaluates to a single known string
 * naming an old SSL or TLS version. Calls in test sources are skipped, and the matched protocol
 * text fills the message.
 */
package com.pelsatec.rules;

import com.pelsatec.core.OptionalStringView;
import com.pelsatec.core.VirtualValue;
import com.pelsatec.warnings.WarningLevel;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import spoon.Launcher;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.reference.CtExecutableReference;

public class V5313 extends PelsaTecRule {

   /**
    * Compared without regard to case, so "tlsv1" is reported, while "TLSv1.2" and "TLS" are not.
    */
   private static final Set<String> WEAK_PROTOCOLS = Set.of("SSLv2", "SSLv3", "TLSv1", "TLSv1.1");

   private static final Launcher launcher = new Launcher();

   /**
    * Compiled once when the class loads; only its executable reference is used, as the template
    * that a visited call must equal.
    */
   private static final CtInvocation<?> sslInvocation = (CtInvocation<?>) launcher.getFactory()
         .createCodeSnippetExpression("javax.net.ssl.SSLContext.getInstance(\"TLS\")").compile();

   private final Pattern rule = new PatternBuilder()
         .setCwe(327)
         .setSastId("OWASP-9.1.3, CERT-MSC61-J")
         .setSecId("SEC-SECURITY")
         .setMessage(
               "Do not use old versions of SSL/TLS protocols as it may cause security issues. Insecure protocols: %s.")
         .setLevel(WarningLevel.LEVEL_1)
         .build();

   @Override
   public <T> void visitCtInvocation(CtInvocation<T> inv) {
      if (isInsideTestSources(inv)) {
         return;
      }

      final CtExecutableReference<T> executable = inv.getExecutable();
      final CtExecutableReference<?> sslExecutable = sslInvocation.getExecutable();

      if (!executable.equals(sslExecutable)) {
         return;
      }

      CtExpression<?> argument = inv.getArguments().get(0);
      if (argument == null) {
         return;
      }

      // getValue comes from the rule base; when no value or no single string results, the check
      // ends without a report.
      final VirtualValue virtualValue = getValue(argument).getVirtualValue();
      if (virtualValue == null) {
         return;
      }

      final OptionalStringView stringValue = virtualValue.getSingletonString();
      if (!stringValue.isPresent()) {
         return;
      }

      final String stringArgument = stringValue.get();

      if (StringUtils.equalsAnyIgnoreCase(stringArgument,
            WEAK_PROTOCOLS.toArray(new String[0]))) {
         rule.add(inv, stringArgument);
      }
   }
}

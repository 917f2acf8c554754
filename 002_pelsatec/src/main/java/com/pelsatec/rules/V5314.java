/*
 * Reports MessageDigest.getInstance calls whose algorithm argument evaluates to a single weak hash
 * name, and picks the severity from the surrounding code. If the class's qualified name or the
 * enclosing method's name contains a security keyword, securityRule reports at the higher level. A
 * method named after the algorithm itself is left unreported, and any other use gets the
 * lower-level rule. Array reads are resolved through ArrayValueWrapper, so a name taken from an
 * array element is found as well.
 */
package com.pelsatec.rules;

import com.pelsatec.core.OptionalStringView;
import com.pelsatec.core.VirtualValue;
import com.pelsatec.utility.ArrayValueWrapper;
import com.pelsatec.warnings.WarningLevel;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import spoon.Launcher;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtExecutableReference;

public class V5314 extends PelsaTecRule {

   /**
    * Looked up with an exact, case-sensitive contains, so "MD5" is reported and "md5" is not.
    */
   private static final Set<String> WEAK_ALGORITHMS = Set.of("MD2", "MD5", "SHA", "SHA1", "SHA-1");
   /**
    * Matched as case-insensitive substrings, so "key" also matches inside names such as
    * KeyStoreHelper or monkey.
    */
   private static final Set<String> SECURITY_SENSITIVE_CONTEXT_KEYWORDS = Set.of
         ("token", "auth","password","security","secure","encrypt","decrypt","credential","key","cipher","signature",
               "salt", "privacy","access", "ssl", "tls", "jwt","identity", "fingerprint", "socket", "request", "session");

   private static final Launcher launcher = new Launcher();

   private static final CtInvocation<?> digestInvocation = (CtInvocation<?>) launcher.getFactory()
         .createCodeSnippetExpression("java.security.MessageDigest.getInstance(\"\")").compile();

   private final Pattern rule = new PatternBuilder()
         .setLevel(WarningLevel.LEVEL_3)
         .setCwe(1240)
         .setSastId("OWASP-6.2.5, CERT-MSC61-J")
         .setSecId("SEC-SECURITY")
         .setMessage("Use of the '%s' hash algorithm is not recommended.")
         .build();

   private final Pattern securityRule = new PatternBuilder()
         .setLevel(WarningLevel.LEVEL_2)
         .setCwe(1240)
         .setSastId("OWASP-6.2.5, CERT-MSC61-J")
         .setSecId("SEC-SECURITY")
         .setMessage("Use of the '%s' hash algorithm is not recommended. Such code may cause the exposure of sensitive data.")
         .build();

   @Override
   public <T> void visitCtInvocation(CtInvocation<T> inv) {
      if (isInsideTestSources(inv)) {
         return;
      }

      final CtExecutableReference<T> executable = inv.getExecutable();
      final CtExecutableReference<?> digestExecutable = digestInvocation.getExecutable();

      if (!executable.equals(digestExecutable)) {
         return;
      }

      CtExpression<?> argument = inv.getArguments().get(0);
      if (argument == null) {
         return;
      }

      final VirtualValue virtualValue;
      // An argument such as names[0] is evaluated by ArrayValueWrapper over the current data flow;
      // any other expression uses the base getValue.
      if (argument instanceof CtArrayRead) {
         virtualValue = new ArrayValueWrapper(getDataFlow()).getValue((CtArrayRead<?>) argument).getVirtualValue();
      } else {
         virtualValue = getValue(argument).getVirtualValue();
      }

      if (virtualValue == null) {
         return;
      }

      final OptionalStringView stringValue = virtualValue.getSingletonString();
      if (!stringValue.isPresent()) {
         return;
      }

      final String stringArgument = stringValue.get();

      if (WEAK_ALGORITHMS.contains(stringArgument)) {
         // The qualified name includes the package, so a keyword in any package segment is enough;
         // com.app.auth.Hasher matches through "auth".
         final CtClass<?> parentClass = inv.getParent(CtClass.class);
         if (parentClass != null && isSecuritySensitive(parentClass.getQualifiedName())) {
            securityRule.add(inv, stringArgument);
            return;
         }

         // Reached only when the class test did not match, so a sensitive class name wins over any
         // method name.
         CtExecutable<?> parentExecutable = inv.getParent(CtExecutable.class);
         if (parentExecutable != null) {
            String parentExecutableName = parentExecutable.getSimpleName();

            if (isSecuritySensitive(parentExecutableName)) {
               securityRule.add(inv, stringArgument);
               return;
            } else if (StringUtils.containsIgnoreCase(parentExecutableName, stringArgument.replace("-", ""))) {
               return;
            }
         }

         rule.add(inv, stringArgument);
      }
   }

   private boolean isSecuritySensitive(String text) {
      return StringUtils.containsAnyIgnoreCase(text, SECURITY_SENSITIVE_CONTEXT_KEYWORDS.toArray(new String[0]));
   }
}

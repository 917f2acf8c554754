/*
 * Reports weak cipher algorithms and the ECB mode. It inspects the first argument of
 * Cipher.getInstance and KeyGenerator.getInstance calls and the last argument of SecretKeySpec
 * constructor calls. Both paths feed checkArgument, which resolves the argument to a single string
 * and splits it on '/' into algorithm and mode. A weak algorithm is reported through rule;
 * otherwise an ECB mode is reported through ecbRule. Invocations inside test classes are skipped,
 * while constructor calls go through without that filter.
 */
package com.pelsatec.rules;

import com.pelsatec.core.OptionalStringView;
import com.pelsatec.core.VirtualValue;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import spoon.Launcher;
import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.reference.CtExecutableReference;

public class V5315 extends PelsaTecRule {

   /**
    * Compared without regard to case, so "des" and "rc4" are reported as well.
    */
   private static final Set<String> WEAK_ALGORITHMS = Set.of("DES", "DESede", "RC2", "RC4", "PBEWithMD5AndDES",
         "Blowfish", "RC5");

   private static final Launcher launcher = new Launcher();

   private static final CtInvocation<?> cipherInvocation = (CtInvocation<?>) launcher.getFactory()
         .createCodeSnippetExpression("javax.crypto.Cipher.getInstance(\"\")").compile();

   private static final CtInvocation<?> keyGeneratorInvocation = (CtInvocation<?>) launcher.getFactory()
         .createCodeSnippetExpression("javax.crypto.KeyGenerator.getInstance(\"\")").compile();

   private final Pattern rule = new PatternBuilder()
         .setCwe(327)
         .setSastId("CERT-MSC61-J, OWASP-6.2.5")
         .setSecId("SEC-SECURITY")
         .setMessage("Use of the '%s' cryptographic algorithm is not recommended. Such code may cause the exposure of sensitive data.")
         .setLevel(WarningLevel.LEVEL_1)
         .build();

   private final Pattern ecbRule = new PatternBuilder()
         .setCwe(327)
         .setSastId("CERT-MSC61-J, OWASP-6.2.5")
         .setSecId("SEC-SECURITY")
         .setMessage(
               "Use of the '%s' encryption mode for cryptographic purposes is not recommended. The resulting ciphertext may expose the plaintext data patterns.")
         .setLevel(WarningLevel.LEVEL_2)
         .build();

   @Override
   public <T> void visitCtInvocation(CtInvocation<T> inv) {
      if (isInsideTestClass(inv)) {
         return;
      }

      final CtExecutableReference<T> executable = inv.getExecutable();
      final CtExecutableReference<?> cipherExecutable = cipherInvocation.getExecutable();
      final CtExecutableReference<?> keyGeneratorExecutable = keyGeneratorInvocation.getExecutable();

      if (!executable.equals(cipherExecutable) && !executable.equals(keyGeneratorExecutable)) {
         return;
      }

      final CtExpression<?> argument = inv.getArguments().get(0);
      checkArgument(inv, argument);
   }

   @Override
   public <T> void visitCtConstructorCall(CtConstructorCall<T> inv) {
      final String keySpec = "javax.crypto.spec.SecretKeySpec";
      final String constructorType = inv.getExecutable().getType().getQualifiedName();
      if (!keySpec.equals(constructorType)) {
         return;   // not key spec constructor
      }

      final List<CtExpression<?>> arguments = inv.getArguments();
      // The algorithm name is the last parameter of both SecretKeySpec constructors, (byte[],
      // String) and (byte[], int, int, String).
      final CtExpression<?> argument = arguments.get(arguments.size() - 1);

      checkArgument(inv, argument);
   }

   private void checkArgument(CtAbstractInvocation<?> inv, CtExpression<?> argument) {
      if (argument == null) {
         return;
      }

      final VirtualValue virtualValue = getValue(argument).getVirtualValue();
      if (virtualValue == null) {
         return;
      }

      final OptionalStringView stringValue = virtualValue.getSingletonString();
      if (!stringValue.isPresent()) {
         return;
      }

      final String stringArgument = stringValue.get();
      // For "DES/CBC/PKCS5Padding" the parts are DES, CBC and PKCS5Padding; only the first two are
      // read.
      final String[] algorithmArguments = stringArgument.split("/");
      final String algorithm = algorithmArguments[0];

      // A weak algorithm is reported alone and ends the check, so "DES/ECB/NoPadding" yields one
      // report naming DES and none for ECB.
      if (StringUtils.equalsAnyIgnoreCase(algorithm, WEAK_ALGORITHMS.toArray(new String[0]))) {
         rule.add(inv, algorithm);
         return;
      }

      // A bare name such as "AES" has no mode part and gives no report, while
      // "AES/ECB/PKCS5Padding" goes on to the mode check below.
      if (algorithmArguments.length == 1) {
         return;
      }

      final String encryptionMode = algorithmArguments[1];

      if (encryptionMode.equalsIgnoreCase("ECB")) {
         ecbRule.add(inv, encryptionMode);
      }
   }
}

/*
 * Reports loose file permissions set in two ways. The first is a PosixFilePermissions.fromString
 * call, used as an argument, whose permission string grants anything to others. The second is a
 * Runtime.exec call whose command string runs chmod with rights for all or for others. Both checks
 * need a single known string from getValue, and visitCtInvocation runs the chmod check only when
 * the fromString check did not report.
 */
package com.pelsatec.rules;

import com.pelsatec.core.OptionalStringView;
import com.pelsatec.core.VirtualValue;
import com.pelsatec.warnings.WarningLevel;

import org.apache.commons.lang3.StringUtils;

import spoon.Launcher;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtExecutableReference;

public class V5318 extends PelsaTecRule {

   private static final Launcher launcher = new Launcher();

   private static final CtInvocation<?> execInvocation = (CtInvocation<?>) launcher.getFactory()
         .createCodeSnippetExpression("Runtime.getRuntime().exec(\"java\")").compile();

   private final Pattern rule = new PatternBuilder()
         .setCwe(266)
         .setSastId("CERT-FIO01-J, OWASP-4.1.3")
         .setSecId("SEC-SECURITY")
         .setMessage("Setting loose POSIX file permissions (%s) is security-sensitive.")
         .setLevel(WarningLevel.LEVEL_2)
         .build();

   /**
    * Skips the owner and group characters and matches when the others part has r first, w second
    * or x third; "rw-r--r--" and "rwxrwx-w-" match, "rw-rw----" does not, and matches() requires
    * the whole string to fit.
    */
   private final java.util.regex.Pattern pattern =
         java.util.regex.Pattern.compile("^.{6}(r(.?){2}|.w.?|.{2}x)");

   @Override
   public <T> void visitCtInvocation(CtInvocation<T> inv) {
      if (isInsideTestSources(inv)) {
         return;
      }

      final CtExpression<?> target = inv.getTarget();
      if (target == null) {
         return;
      }

      if (checkPermissionsFromString(inv)) {
         return;
      }

      checkChmod(inv);
   }

   private boolean checkPermissionsFromString(CtInvocation<?> inv) {
      if (!inv.getExecutable().getSimpleName().equals("fromString")) {
         return false;
      }

      final CtExpression<?> target = inv.getTarget();
      // The target's printed form must be exactly the fully qualified class name.
      if (!target.toString().equals("java.nio.file.attribute.PosixFilePermissions")) {
         return false;
      }

      // Only a fromString call passed directly as an argument is checked, as in
      // Files.setPosixFilePermissions(path, PosixFilePermissions.fromString(s)); a result first
      // stored in a variable is not.
      if (inv.getRoleInParent() != CtRole.ARGUMENT) {
         return false;
      }

      final CtExpression<?> permissionString = inv.getArguments().isEmpty()
            ? null
            : inv.getArguments().get(0);

      if (permissionString == null) {
         return false;
      }

      final OptionalStringView strValue = getValue(permissionString).getVirtualValue()
            .getSingletonString();

      if (!strValue.isPresent()) {
         return false;
      }

      String arg = strValue.get();
      if (pattern.matcher(arg).matches()) {
         rule.add(inv, arg);
         // Returning true tells visitCtInvocation to skip the chmod check for this call.
         return true;
      }

      return false;
   }

   private void checkChmod(CtInvocation<?> inv) {
      final CtExecutableReference<?> executable = inv.getExecutable();
      final CtExecutableReference<?> execExecutable = execInvocation.getExecutable();

      if (!execExecutable.equals(executable)) {
         return;
      }

      final CtExpression<?> argument = inv.getArguments().get(0);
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

      String stringArgument = stringValue.get();

      final int chmodIndex = stringArgument.indexOf("chmod");
      if (chmodIndex == -1) {
         return;
      }

      // Text before "chmod" is dropped, so "sh -c chmod 777 f" is scanned from chmod on; the word
      // chmod itself then matches neither branch below.
      stringArgument = stringArgument.substring(chmodIndex);

      final String[] arguments = stringArgument.split(" ");

      // Tokens are read in order and the scan stops at the first one that settles a branch, so
      // later modes or file names are not examined; option tokens such as -R are skipped.
      for (final String arg : arguments) {
         if (arg.startsWith("-")) {
            continue;
         }

         final String[] args = arg.split(",");
         for (final String splitArg : args) {
            // Only symbolic modes starting with a or o reach this branch; "o+w" and "a=rx" are
            // reported, while a bare "a" or "o" or a removal such as "o-w" ends the scan with no
            // report.
            if ((splitArg.startsWith("a") || splitArg.startsWith("o"))
                  && (splitArg.length() == 1 || splitArg.matches("[ugoa]+[-+=].*"))) {
               if (splitArg.length() == 1) {
                  return;
               }
               if (splitArg.charAt(1) == '-') {
                  return;
               }
               if (StringUtils.containsAny(splitArg.substring(1), "w", "r", "x")) {
                  rule.add(inv, splitArg);
                  return;
               }
            }
            // A three-digit mode is reported when its last digit, the others' rights, is not 0:
            // "chmod 777 f" and "chmod 644 f" are reported, "chmod 750 f" is not, and a four-digit
            // mode such as 0777 ends the scan.
            if (StringUtils.isNumeric(splitArg)) {
               if (splitArg.length() != 3) {
                  return;
               }
               if (splitArg.charAt(2) != '0') {
                  rule.add(inv, splitArg);
               }
               return;
            }
         }
      }
   }
}

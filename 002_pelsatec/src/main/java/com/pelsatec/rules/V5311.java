/*
 * Secondary taint rule for argument injection that reuses TaintRule reporting with its own CWE and
 * messages; in the code here it is reached through V5310's buildRule. Its sink and sanitization
 * getters assert false, so with assertions enabled any call fails with AssertionError, and with
 * them disabled they return the same annotations as V5310.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.rules.annotation.SecondaryRule;

@SecondaryRule
public class V5311 extends TaintRule {

   private final PatternBuilder ruleBuilder = new PatternBuilder()
         .setCwe(88)
         .setSastId("OWASP-5.3.8")
         .setSecId("SEC-TAINT")
         .setMessage("Possible argument injection. Potentially tainted data is used to create OS command.");

   @Override
   protected String getExtendedMessage(String prefix, String type) {
      return "Possible argument injection. Potentially tainted data " + prefix + " '%s' " + type
            + " is used to create OS command.";
   }

   @Override
   protected PatternBuilder getPatternBuilder() {
      return ruleBuilder;
   }

   @Override
   protected FlagAnnotation getSanitizationAnnotation() {
      assert false;
      return FlagAnnotation.OS_COMMAND_SANITIZATION;
   }

   @Override
   protected FlagAnnotation getSinkAnnotation() {
      assert false;
      return FlagAnnotation.OS_COMMAND_SINK;
   }
}

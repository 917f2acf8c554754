/*
 * Taint rule for XPath injection that leaves flow tracking and reporting to TaintRule and supplies
 * only its CWE, its messages and the XPath sink and sanitization annotations.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;

public class V5312 extends TaintRule {

   private final PatternBuilder ruleBuilder = new PatternBuilder()
         .setCwe(91)
         .setSastId("OWASP-5.3.10")
         .setSecId("SEC-TAINT")
         .setMessage(
               "Possible XPath injection. Potentially tainted data is used to create XPath expression.");

   @Override
   protected String getExtendedMessage(String prefix, String type) {
      // The prefix and type are inserted now, while '%s' stays in the text for the pattern to fill
      // in later.
      return "Possible XPath injection. Potentially tainted data " + prefix + " '%s' " + type
            + " is used to create XPath expression.";
   }

   @Override
   protected PatternBuilder getPatternBuilder() {
      return ruleBuilder;
   }

   @Override
   protected FlagAnnotation getSanitizationAnnotation() {
      return FlagAnnotation.XPATH_SANITIZATION;
   }

   @Override
   protected FlagAnnotation getSinkAnnotation() {
      return FlagAnnotation.XPATH_INJECTION_SINK;
   }
}

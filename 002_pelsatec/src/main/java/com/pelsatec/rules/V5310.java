/*
 * Taint rule for command injection. findSinks marks the string-typed arguments of a call as sinks,
 * the TaintRule base tracks tainted data into them, and buildRule chooses the report for each hit.
 * Tainted text that forms the start of the command is reported here. Tainted data in a later
 * argument, in the right part of a concatenation, in an array of command parts, or in a call
 * annotated as an OS argument sink goes to the linked V5311 rule as argument injection.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.taint.TaintFlag;
import com.pelsatec.dataflow.taint.TaintResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtTypeInformation;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;

public class V5310 extends TaintRule {

   private final PatternBuilder ruleBuilder = new PatternBuilder()
         .setCwe(77)
         .setSastId("OWASP-5.3.8")
         .setSecId("SEC-TAINT")
         .setMessage("Possible command injection. Potentially tainted data is used to create OS command.");

   /**
    * Supplies the V5311 instance that receives the argument-injection cases from buildRule.
    */
   private final LinkedRule<V5311> linkedRule = new LinkedRule<>(V5311.class);

   @Override
   protected String getExtendedMessage(String prefix, String type) {
      return "Possible command injection. Potentially tainted data " + prefix + " '%s' " + type
            + " is used to create OS command.";
   }

   @Override
   protected PatternBuilder getPatternBuilder() {
      return ruleBuilder;
   }

   @Override
   protected FlagAnnotation getSanitizationAnnotation() {
      return FlagAnnotation.OS_COMMAND_SANITIZATION;
   }

   @Override
   protected FlagAnnotation getSinkAnnotation() {
      return FlagAnnotation.OS_COMMAND_SINK;
   }

   /**
    * An argument becomes a sink when its type, or the element type of its array type, is String or
    * CharSequence; a String[] argument counts, an int or Object argument does not.
    */
   @Override
   protected Collection<CtExpression<?>> findSinks(@NotNull CtAbstractInvocation<?> inv) {
      final List<CtExpression<?>> sinks = new ArrayList<>();
      final List<CtExpression<?>> args = inv.getArguments();
      for (final CtExpression<?> arg : args) {
         CtTypeReference<?> reference = arg.getType();
         final String[] stringTypes = { "java.lang.String", "java.lang.CharSequence" };
         if (reference.isArray()) {
            reference = ((CtArrayTypeReference<?>) reference).getArrayType();
         }
         CtTypeReference<?> finalReference = reference;
         if (Arrays.stream(stringTypes)
               .anyMatch(typeName -> finalReference.getQualifiedName().equals(typeName))) {
            sinks.add(arg);
         }
      }
      return sinks;
   }

   @Override
   protected Pattern buildRule(TaintResult res, String prefix, String type, CtElement sink) {
      // For a sink that is a direct argument, this is the call receiving it, because Spoon
      // invocations and constructor calls are statements themselves.
      final CtStatement statement = sink.getParent(CtStatement.class);
      Pattern rule;

      if (statement instanceof CtAbstractInvocation) {
         final CtAbstractInvocation<?> invocation = (CtAbstractInvocation<?>) statement;
         if (annotationService.getAnnotations(invocation)
               .contains(FlagAnnotation.OS_ARGUMENT_SINK)) {
            rule = linkedRule.get().buildRule(res, prefix, type, sink);
            return rule;
         }
         final List<CtExpression<?>> args = invocation.getArguments();
         // indexOf is -1 when the sink is not a direct argument and 0 for the first one, so only
         // later positions are sent on; in exec(cmd, arg) a tainted arg at index 1 becomes
         // argument injection, while a tainted cmd at index 0 falls through.
         if (args.indexOf(sink) > 0) {
            rule = linkedRule.get().buildRule(res, prefix, type, sink);
            return rule;
         }
      }

      if (res.hasFlag(TaintFlag.RIGHT_PART_OF_CONCAT) || isPartOfArray(sink)) {
         rule = linkedRule.get().buildRule(res, prefix, type, sink);
      } else {
         rule = super.buildRule(res, prefix, type, sink);
      }

      return rule;
   }

   /*
    * Checks, that a part or whole array is passed as an argument.
    */
   private boolean isPartOfArray(CtElement sink) {
      // args[i] matches as an array access, and an element of a new array literal matches through
      // its parent; a plain variable of array type counts only when it is not the array inside an
      // access, so args passed whole matches.
      return (sink instanceof CtArrayAccess || sink.getParent() instanceof CtNewArray)
            || (Optional.of(sink)
                  .filter(x -> x instanceof CtVariableAccess)
                  .map(x -> ((CtVariableAccess<?>) x).getVariable())
                  .map(CtVariableReference::getType)
                  .filter(CtTypeInformation::isArray)
                  .isPresent() && !(sink.getParent() instanceof CtArrayAccess));
   }
}

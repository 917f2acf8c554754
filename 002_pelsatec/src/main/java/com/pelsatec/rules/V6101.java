/*
 * Reports == or != comparisons between the result of a comparison method and a nonzero constant or
 * another comparison call, such as `a.compareTo(b) == 1`, under CWE 253 and CERT-EXP00-J.
 * visitCtBinaryOperator finds the comparison call on either side with isCmpInvocation and drops
 * exempt calls through isException. It then chooses one of three messages from the other operand,
 * using the dataflow value when that operand is not itself a comparison call.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.warnings.WarningLevel;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtTypeReference;

public class V6101 extends PelsaTecRule {
    /**
     * Field initializers run in order, so each Pattern is built right after its own setMessage on
     * this shared builder, all with CWE 253, the CERT id and LEVEL_2 as default.
     */
    private final PatternBuilder ruleBuilder = new PatternBuilder().setCwe(253).setSastId("CERT-EXP00-J").setLevel(WarningLevel.LEVEL_2);
    /**
     * Message arguments: %1$s method name, %2$s operator text, %3$s constant or second method
     * name, %4$s "positive" or "negative", %5$s the suggested operator.
     */
    private final Pattern suspiciousCmpNumber = ruleBuilder
            .setMessage("Expression '%1$s(....) %2$s %3$s' is incorrect. This method can return any %4$s value.").build();
    private final Pattern suspiciousCmpNumberExtended = ruleBuilder
            .setMessage("Expression '%1$s(....) %2$s %3$s' is incorrect. This method can return any %4$s value. Consider using '%1$s(....) %5$s 0' instead.").build();
    private final Pattern suspiciousCmpInv = ruleBuilder
            .setMessage("Expression '%1$s(....) %2$s %3$s(....)' is incorrect. These methods can return any value. Consider reviewing this code.").build();

    /**
     * A call counts only when the annotation service tags it COMPARABLE; any other expression, a
     * literal included, returns false.
     */
    private boolean isCmpInvocation(CtElement element) {
        if (!(element instanceof CtInvocation))
            return false;
        return annotationService.getAnnotations(element).contains(FlagAnnotation.COMPARABLE);
    }

    /**
     * True means skip: no declaring type, a call in test sources, a declaring type Spoon can unbox
     * to a primitive such as Integer, or BigDecimal and BigInteger.
     */
    private boolean isException(@NotNull CtInvocation<?> cmpInvocation) {
        CtTypeReference<?> typeReference = cmpInvocation.getExecutable().getDeclaringType();
        if (typeReference == null)
            return true;
        if (isInsideTestSources(cmpInvocation))
            return true;
        if (typeReference.unbox() != typeReference)
            return true;
        String qualifiedName = typeReference.getQualifiedName();
        return qualifiedName.equals("java.math.BigDecimal") || qualifiedName.equals("java.math.BigInteger");
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        if (operator.getKind() != BinaryOperatorKind.EQ && operator.getKind() != BinaryOperatorKind.NE)
            return;

        // The left operand wins: in `x.compareTo(y) == p.compareTo(q)` the left call is the
        // subject and the right one becomes comparedExpr.
        boolean isLeft = true;
        if (!isCmpInvocation(operator.getLeftHandOperand())) {
            if (!isCmpInvocation(operator.getRightHandOperand()))
                return;
            isLeft = false;
        }

        CtInvocation<?> cmpInvocation = isLeft ? (CtInvocation<?>) operator.getLeftHandOperand() : (CtInvocation<?>) operator.getRightHandOperand();
        if (isException(cmpInvocation))
            return;
        WarningLevel level = WarningLevel.LEVEL_2;
        // A comparison method called on `this` that is final is skipped; a non-final one gets a
        // lower level.
        if (cmpInvocation.getTarget() instanceof CtThisAccess) {
            if (cmpInvocation.getExecutable().isFinal())
                return;
            level = level.decrease();
        }

        CtExpression<?> comparedExpr = isLeft ? operator.getRightHandOperand() : operator.getLeftHandOperand();
        WarningAdapter warningAdapter;
        if (isCmpInvocation(comparedExpr))
            warningAdapter = suspiciousCmpInv.add(operator, cmpInvocation.getExecutable().getSimpleName(), RulesUtils.getOperatorText(operator.getKind()), ((CtInvocation<?>) comparedExpr).getExecutable().getSimpleName());
        else {
            //heuristic: if it is not cmpInv then it is integer
            IntegerVirtualValue value = getValue(comparedExpr).toInteger();
            // Only a single known value proceeds, so min() is that exact constant, e.g. 1 for `==
            // 1` or for any operand dataflow pins to 1.
            if (value == null || !value.isPrecise())
                return;
            int intValue = value.min().toInt().get();

            // Comparing with 0 is the expected pattern, so no warning.
            if (intValue == 0)
                return;

            String positiveNegative = intValue > 0 ? "positive" : "negative";
            // For ==, the suggestion follows the sign: `== 1` suggests `> 0`, `== -1` suggests `<
            // 0`.
            if (operator.getKind() == BinaryOperatorKind.EQ)
                warningAdapter = suspiciousCmpNumberExtended.add(operator, cmpInvocation.getExecutable().getSimpleName(), RulesUtils.getOperatorText(operator.getKind()), intValue, positiveNegative, intValue > 0 ? ">" : "<");
            else {
                // For != only ±1 gets a suggestion: `!= 1` suggests `<= 0` and `!= -1` suggests
                // `>= 0`. This branch sets the level itself and returns, since warningAdapter
                // stays unassigned; other values like `!= 5` get the message without one.
                if (intValue == 1 || intValue == -1) {
                    suspiciousCmpNumberExtended.add(operator, cmpInvocation.getExecutable().getSimpleName(), RulesUtils.getOperatorText(operator.getKind()), intValue, positiveNegative, intValue == 1 ? "<=" : ">=").setLevel(level);
                    return;
                }
                warningAdapter = suspiciousCmpNumber.add(operator, cmpInvocation.getExecutable().getSimpleName(), RulesUtils.getOperatorText(operator.getKind()), intValue, positiveNegative);
            }
        }
        // Applies LEVEL_2, or the lowered level for non-final `this` calls, to whichever warning
        // was created above.
        warningAdapter.setLevel(level);
    }
}

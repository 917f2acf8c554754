/*
 * Finds chains of three or more similar comparisons where one comparison breaks the textual
 * pattern shared by the others. A chain is either a && chain of == or equals calls, or a || chain
 * of != or negated equals calls. visitCtBinaryOperator starts only at the outermost binary
 * operator. collectComparisons flattens the chain into parallel left and right operand lists, and
 * apply works on the printed operand texts. One side must be longer in every pair, exactly one
 * pair must fail an endsWith (or else startsWith) relation, and that pair must duplicate a side of
 * another pair.
 */
package com.pelsatec.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtElement;

public class V6085 extends PelsaTecRule
{
    /**
     * The %s is filled with the printed parent of the odd operand.
     */
    Pattern rule = new PatternBuilder()
            .setMessage("An abnormality within similar comparisons. It is possible that a typo is present inside the expression: %s.")
            .setCwe(697).build();

    /**
     * The comparison ignores case and returns true when the relation fails. For example,
     * endsWith("a.x", "x") holds, so that pair is normal, while endsWith("a.z", "y") fails, so
     * that pair is abnormal. apply's length checks always pass the longer text first.
     */
    private boolean isAbnormal(String longStr, String shortStr, BiFunction<String, String, Boolean> fun)
    {
        assert longStr.length() > shortStr.length();
        return !fun.apply(longStr.toLowerCase(), shortStr.toLowerCase());
    }

    private boolean apply(List<CtExpression<?>> left, List<CtExpression<?>> right)
    {
        // Fewer than three pairs give too little pattern to detect an outlier.
        if (left.size() != right.size() || left.size() < 3)
            return false;

        // Skip comparisons whose first operands are both field accesses
        if (left.get(0) instanceof CtFieldAccess && right.get(0) instanceof CtFieldAccess)
            return false;

        // Verify string lengths
        String[] ls = new String[left.size()];
        String[] rs = new String[right.size()];

        // The first pair is printed early so that equal lengths exit before the loop; the loop
        // prints index 0 again.
        ls[0] = left.get(0).toString();
        rs[0] = right.get(0).toString();
        if (ls[0].length() == rs[0].length())
            return false;
        // The orientation is fixed by the first pair and is true when the left text is longer.
        boolean isLeftComplicated = ls[0].length() > rs[0].length();

        for (int i = 0; i < left.size(); ++i)
        {
            ls[i] = left.get(i).toString();
            rs[i] = right.get(i).toString();
            if (ls[i].length() == rs[i].length())
                return false;
            // Every pair must keep that orientation. For example, a.x == x && a.y == y && z == a.z
            // fails at the third pair.
            if (isLeftComplicated != (ls[i].length() > rs[i].length()))
                return false;
        }

        // The value -1 means either that no outlier has been found yet or that more than one has.
        int abnormalIndex = -1;
        // isAbnormal(long, short, function)
        List<BiFunction<String, String, Boolean>> functions = Arrays.asList(String::endsWith, String::startsWith);
        // endsWith is tried first, and startsWith is tried only if endsWith did not isolate
        // exactly one outlier.
        for (BiFunction<String, String, Boolean> fun : functions)
        {
            for (int i = 0; i < left.size(); ++i)
            {
                String l = ls[i], r = rs[i];
                boolean isAbnormal = isLeftComplicated ? isAbnormal(l, r, fun) : isAbnormal(r, l, fun);
                if (isAbnormal)
                {
                    if (abnormalIndex == -1)
                        abnormalIndex = i;
                    else
                    {
                        // A second abnormal pair means there is no single outlier for this
                        // relation, so the rest of its pairs are skipped.
                        abnormalIndex = -1;
                        break;
                    }
                }
            }
            if (abnormalIndex != -1)
                break;
        }
        // Trace of a.x == x && a.y == y && a.z == y: the left texts are longer, and with endsWith
        // only index 2 fails ("a.z" does not end with "y"), so abnormalIndex is 2.
        if (abnormalIndex == -1)
            return false;

        // There should be something copied, check this condition
        String leftAbnormal = ls[abnormalIndex];
        String rightAbnormal = rs[abnormalIndex];
        boolean isCopy = false;
        // The outlier must repeat another pair's left or right text. In the example above, right
        // "y" equals rs[1], which suggests a copy.
        for (int i = 0; !isCopy && i < left.size(); ++i)
            if (i != abnormalIndex)
                isCopy = Objects.equals(leftAbnormal, ls[i]) || Objects.equals(rightAbnormal, rs[i]);
        if (!isCopy)
            return false;

        // Ignore the expression 'a == b && a == b && a == b'
        boolean allEqualL = true, allEqualR = true;
        // This check also drops chains that compare one fixed text on a side against varying
        // values, because all left or all right texts being equal is enough to skip.
        for (int i = 1; i < left.size(); ++i)
        {
            allEqualL = allEqualL && Objects.equals(ls[0], ls[i]);
            allEqualR = allEqualR && Objects.equals(rs[0], rs[i]);
        }
        if (allEqualL || allEqualR)
            return false;

        // For a binary comparison the parent is the comparison itself. For an equals call it is
        // the invocation whose target or argument is the left operand.
        CtElement upTo = left.get(abnormalIndex).getParent();
        rule.add(upTo, upTo);
        return true;
    }

    /**
     * Adds one pair, either from a.equals(b) using the target and the single argument, or from
     * Objects.equals(a, b) using its two arguments. Any other invocation adds nothing and returns
     * false.
     */
    private boolean isEqualsFunction(CtInvocation<?> invocation, List<CtExpression<?>> left,
                                     List<CtExpression<?>> right)
    {
        if (invocation.getExecutable().getSimpleName().equals("equals"))
        {
            if (invocation.getTarget() != null && invocation.getArguments().size() == 1)
            {
                left.add(invocation.getTarget());
                right.add(invocation.getArguments().get(0));
                return true;
            }
            else if (invocation.getExecutable().getDeclaringType() != null &&
                    invocation.getExecutable().getDeclaringType().getQualifiedName().equals("java.util.Objects") &&
                    invocation.getArguments().size() == 2)
            {
                left.add(invocation.getArguments().get(0));
                right.add(invocation.getArguments().get(1));
                return true;
            }
        }
        return false;
    }

    /**
     * Collects all operands of <code>expression</code> that are related with <code>cmpOp</code>
     * via binary operator <code>logicOp</code> into two lists:
     * <ul>
     *     <li><code>left</code> for left operands</li>
     *     <li><code>right</code> for right operands</li>
     * </ul>
     *
     * @return <b>true</b> if all operands whose sub-expressions have been visited
     * can be related via binary operator <code>logicOp</code>;<br>
     * <b>false</b> otherwise;
     */
    private boolean collectComparisons(CtExpression<?> expression, List<CtExpression<?>> left,
                                       List<CtExpression<?>> right, BinaryOperatorKind logicOp,
                                       BinaryOperatorKind cmpOp)
    {
        if (expression instanceof CtBinaryOperator)
        {
            final CtBinaryOperator<?> binaryOperator = (CtBinaryOperator<?>) expression;
            if (binaryOperator.getKind() == cmpOp)
            {
                left.add(binaryOperator.getLeftHandOperand());
                right.add(binaryOperator.getRightHandOperand());
                return true;
            }
            else if (binaryOperator.getKind() == logicOp)
            {
                // The && short-circuits, so a failing left subtree skips the right one. The lists
                // may then hold partial entries, but callers use them only on true.
                return collectComparisons(binaryOperator.getLeftHandOperand(), left, right, logicOp, cmpOp) &&
                        collectComparisons(binaryOperator.getRightHandOperand(), left, right, logicOp, cmpOp);
            }
        }
        else if (expression instanceof CtUnaryOperator)
        {
            final CtUnaryOperator<?> ctUnaryOperator = (CtUnaryOperator<?>) expression;
            // A negated equals counts only in the NE pass, and a plain equals call only in the EQ
            // pass, as at 320.
            if (ctUnaryOperator.getKind() == UnaryOperatorKind.NOT &&
                    ctUnaryOperator.getOperand() instanceof CtInvocation &&
                    cmpOp == BinaryOperatorKind.NE)
            {
                return isEqualsFunction((CtInvocation<?>) ctUnaryOperator.getOperand(), left, right);
            }
        }
        else if (expression instanceof CtInvocation)
        {
            if (cmpOp == BinaryOperatorKind.EQ)
                return isEqualsFunction((CtInvocation<?>) expression, left, right);
        }
        // Any other expression kind, or a binary operator of another kind, aborts collection of
        // the whole chain.
        return false;
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator)
    {
        // visit only maximal top-level binary operators
        if (operator.getParent() instanceof CtBinaryOperator)
            return;

        List<CtExpression<?>> left = new ArrayList<>();
        List<CtExpression<?>> right = new ArrayList<>();
        // The AND/EQ pass runs first, and a warning from it skips the OR/NE pass.
        if (collectComparisons(operator, left, right, BinaryOperatorKind.AND, BinaryOperatorKind.EQ) &&
                apply(left, right))
            return;

        // Fresh lists are needed because a failed first pass may have left partial entries.
        left = new ArrayList<>();
        right = new ArrayList<>();
        if (collectComparisons(operator, left, right, BinaryOperatorKind.OR, BinaryOperatorKind.NE))
            apply(left, right);
    }
}

/*
 * Turns a Spoon boolean expression into a flat list of branch-condition atoms, each comparing a
 * variable's def-use chain either with a literal or with another variable. collectAtoms walks
 * through AND and OR nodes and handles GT, GE, LT, LE and EQ leaves. For each variable read it
 * calls getVariableChain, which finds the chain in the DefUseGraph that contains that exact
 * access. flip reorders literal-first comparisons so the variable is always on the left, and
 * negateOp supplies the negated operator when the caller asks for the negated condition.
 */
package com.pelsatec.dataflow.contradiction;

import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;

public class ContradictionHelper {
    /**
     * Swaps operand order without negating: "5 < x" becomes "x > 5". EQ maps to itself and any
     * other kind throws.
     */
    public static BinaryOperatorKind flip(BinaryOperatorKind k){
        switch (k){
            case GT: return BinaryOperatorKind.LT;
            case GE: return BinaryOperatorKind.LE;
            case LT: return BinaryOperatorKind.GT;
            case LE: return BinaryOperatorKind.GE;
            case EQ: return BinaryOperatorKind.EQ;
            default: throw new IllegalArgumentException("bad op " + k);
        }
    }

    /**
     * Negates a comparison: "!(a > b)" is "a <= b". EQ has no single-operator negation here and
     * maps to null.
     */
    @Nullable
    private static BinaryOperatorKind negateOp(BinaryOperatorKind k){
        switch (k){
            case GT: return BinaryOperatorKind.LE;
            case GE: return BinaryOperatorKind.LT;
            case LT: return BinaryOperatorKind.GE;
            case LE: return BinaryOperatorKind.GT;
            default: return null;
        }
    }

    @Nullable
    private static DefUseChain getVariableChain(CtVariableAccess<?> access, DefUseGraph du){
        // A missing graph or an unresolved declaration yields null, and the caller then adds no
        // atom.
        if (du == null || access.getVariable() == null || access.getVariable().getDeclaration() == null){
            return null;
        }
        List<DefUseChain> chains = du.getChains(access);
        DefUseChain targetChain = null;
        // Picks the first chain whose find locates this very access node; if none does, the result
        // stays null.
        for (DefUseChain chain : chains){
            ChainElement chainElement = chain.find(access);
            if (chainElement != null){
                targetChain = chain;
                break;
            }
        }
        return targetChain;
    }

    /**
     * Appends atoms to out and ignores anything that is not a binary operator. Operands must
     * themselves be a variable read or a literal, so "x + 1 > 3" adds nothing.
     */
    public static void collectAtoms(CtExpression<?> expr, List<BranchCondition> out, boolean negate, DefUseGraph du) {
        if (!(expr instanceof CtBinaryOperator)) return;
        CtBinaryOperator<?> bo = (CtBinaryOperator<?>) expr;
        switch (bo.getKind()){
            case GT:
            case GE:
            case LT:
            case LE:
            case EQ: {
                // When negate is set, every operator found below, including those under AND and
                // OR, is replaced by its negation; a negated EQ adds nothing.
                BinaryOperatorKind op = negate? negateOp(bo.getKind()) : bo.getKind();
                if (op == null) {
                    break;
                }
                CtExpression<?> lhs = bo.getLeftHandOperand();
                CtExpression<?> rhs = bo.getRightHandOperand();
                // "x > 3" adds LiteralCondition(x, 3, GT); with negate set, GT becomes LE first,
                // giving x <= 3.
                if (lhs instanceof CtVariableRead && rhs instanceof CtLiteral){
                    DefUseChain el = getVariableChain((CtVariableAccess<?>) lhs, du);
                    if (el == null) {
                        return;
                    }
                    out.add(new LiteralCondition(el, (CtLiteral<?>) rhs, op));
                } else if (lhs instanceof CtLiteral && rhs instanceof CtVariableRead){
                    DefUseChain el = getVariableChain((CtVariableAccess<?>) rhs, du);
                    if(el == null) {
                        return;
                    }
                    // The operator is negated before it is flipped: for "3 < x" with negate, LT
                    // becomes GE, and flipping gives x <= 3, which matches !(3 < x).
                    out.add(new LiteralCondition(el, (CtLiteral<?>) lhs, flip(op)));
                } else if (lhs instanceof CtVariableRead && rhs instanceof CtVariableRead){
                    DefUseChain el1 = getVariableChain((CtVariableAccess<?>) lhs, du);
                    DefUseChain el2 = getVariableChain((CtVariableAccess<?>) rhs, du);
                    if (el1 == null || el2 == null) {
                        return;
                    }
                    // Both sides are chains, and the operator keeps the source operand order.
                    out.add(new VariableCondition(el1, el2, op));
                }
                break;
            }
            // AND and OR both add their atoms to the same list with the same negate flag, so the
            // list does not record which connective joined them.
            case AND: {
                collectAtoms(bo.getLeftHandOperand(), out, negate, du);
                collectAtoms(bo.getRightHandOperand(), out, negate, du);
                break;
            }
            case OR:{
                collectAtoms(bo.getLeftHandOperand(), out, negate, du);
                collectAtoms(bo.getRightHandOperand(), out, negate, du);
                break;
            }
            default: {
                break;
            }
        }
    }
}

/*
 * Reports unreachable statements as judged by the data-flow; isEnabledInUnreachableCode returns
 * true so that enter is also called for elements inside such code. Blocks, case labels and
 * labelled statements are ignored. Code whose unreachability comes from a known condition in an
 * enclosing if, ternary or loop is ignored too, as are some jump statements. Per-method state in
 * warnedMethods, keyed by getCurrentMethod, decides whether a qualifying statement is actually
 * reported.
 */
package com.pelsatec.rules;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCFlowBreak;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;

/**
 * Warning:
 * Unreachable code detected. It is possible that an error is present.
 * <p>
 * CWE-561: Dead Code.
 */
public class V6019 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("Unreachable code detected. It is possible that an error is present.")
            .setCwe(561).build();

    private final MethodInformation<Boolean> warnedMethods = new MethodInformation<>(() -> false);

    @Override
    public boolean isEnabledInUnreachableCode() {
        return true;
    }

    @Override
    public void enter(CtElement e) {
        if (!getDataFlow().isUnreachable()) {
            return;
        }

        if (!(e instanceof CtStatement)) {
            return;
        }

        if (e instanceof CtBlock<?> || e instanceof CtCase<?>) {
            return;
        }

        if (((CtStatement) e).getLabel() != null) {
            return;
        }

        // Walks up from the statement itself to its executable. Code cut off by a known condition,
        // for example if (DEBUG) with a constant DEBUG, is treated as deliberate.
        for (CtElement parent = e; parent != null && !(parent instanceof CtExecutable<?>); parent = parent.getParent()) {
            if (isConstantCondition(parent)) {
                return;
            }

            // An unreachable jump statement is not reported when its enclosing block already ends
            // in flow control, or when it is a break placed directly in a case.
            if (parent instanceof CtCFlowBreak) {
                if (parent.getParent() instanceof CtBlock<?> && RulesUtils.endsWithFlowControl((CtBlock<?>) parent.getParent())) {
                    return;
                }

                if (e instanceof CtBreak && parent.getParent() instanceof CtCase<?>) {
                    return;
                }
            }
        }

        // A false result from add for the current method skips the report; the per-method default
        // is false.
        if (!warnedMethods.add(getCurrentMethod())) {
            return;
        }

        rule.add(e);
    }

    private boolean isConstantCondition(CtElement e) {
        if (e instanceof CtConditional<?>) {
            // For if and the ternary, a condition known to be either true or false counts. For the
            // three loop kinds, only a condition known to be false counts.
            return !getValue(((CtConditional<?>) e).getCondition()).isIndeterminate();
        } else if (e instanceof CtIf) {
            return !getValue(((CtIf) e).getCondition()).isIndeterminate();
        } else if (e instanceof CtFor) {
            return getValue(((CtFor) e).getExpression()).isFalse();
        } else if (e instanceof CtWhile) {
            return getValue(((CtWhile) e).getLoopingExpression()).isFalse();
        } else if (e instanceof CtDo) {
            return getValue(((CtDo) e).getLoopingExpression()).isFalse();
        }
        return false;
    }
}

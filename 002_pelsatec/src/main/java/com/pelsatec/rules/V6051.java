/*
 * Reports return, break or continue statements in a finally block that can discard an exception
 * thrown in the try or catch. visitCtTry first rules out a try with no finally, a finally that
 * contains its own try, and a finally with no such jump. When no catch block contains a throw, it
 * also requires that the enclosing executable declares thrown types and that no catch handles a
 * type named Exception. Each remaining jump is reported unless it stays inside the finally or
 * belongs to a lambda or anonymous class, at a level lowered when it sits under an if.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * <p>
 * The use of the '%s' statement in the 'finally' block can lead to the loss of unhandled exceptions.
 * <p>
 * <p>This diagnostic rule looks for fragments of code containing the loss of an exception thrown inside a try-catch block,
 * caused by using an incorrect statement (return, break or continue) in a finally block</p>
 */

public class V6051 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The use of the '%s' statement in the 'finally' block can lead to the loss of unhandled exceptions.")
            .setCwe(584)
            .setSastId("CERT-ERR04-J")
            .build();

    @Override
    public void visitCtTry(CtTry tryStatement) {
        if (tryStatement.getFinalizer() == null) {
            return;
        }

        CtBlock<?> bodyFinal = tryStatement.getFinalizer();
        // Any nested try in the finally, at any depth, suppresses the whole check for this try
        // statement.
        if (!bodyFinal.getElements(CtTry.class::isInstance).isEmpty()) {
            return;
        }

        // The search covers the whole subtree, so jumps inside loops, switches, lambdas and
        // anonymous classes within the finally are included here and filtered out below.
        List<CtElement> elements = new ArrayList<>(bodyFinal.getElements(e -> e instanceof CtReturn
                || e instanceof CtBreak
                || e instanceof CtContinue));

        if (elements.isEmpty()) {
            return;
        }

        List<CtCatch> listCatchers = tryStatement.getCatchers();
        // A throw anywhere in any catch block, even a conditional one, counts as a rethrow. When
        // it is present, the thrown-types and catch-Exception conditions below are skipped.
        boolean isCatchThrow = listCatchers.stream().anyMatch(ctCatch -> !ctCatch.getElements(CtThrow.class::isInstance).isEmpty());

        if (!isCatchThrow) {
            // No catch block rethrows: only report when the enclosing executable declares thrown types
            // and no catch block handles Exception.
            CtExecutable<?> ctExec = tryStatement.getParent(new TypeFilter<>(CtExecutable.class));
            // A try outside any executable, or in one declaring no thrown types, has no checked
            // exception that the jump could hide.
            if (ctExec == null) {
                return;
            }
            if (ctExec.getThrownTypes().isEmpty()) {
                return;
            }
            // The match uses only the simple name Exception on each referenced type, so
            // multi-catch parameters are covered, but subclasses such as RuntimeException are not.
            boolean isCatchException = listCatchers.stream()
                    .anyMatch(ctCatch -> ctCatch.getParameter().getReferencedTypes().stream()
                            .anyMatch(param -> param.getSimpleName().equals("Exception")));
            if (isCatchException) {
                return;
            }
        }

        for (CtElement element : elements) {
            if (element instanceof CtBreak || element instanceof CtContinue) {
                // A break or continue whose nearest enclosing loop lies inside the finally only
                // jumps within the finally. A break whose nearest switch lies inside it does the
                // same. In either case control never leaves the finally, so nothing is lost.
                List<CtLoop> listLoop = bodyFinal.getElements(new TypeFilter<>(CtLoop.class));
                List<CtSwitch<?>> listSwitch = bodyFinal.getElements(new TypeFilter<>(CtSwitch.class));
                CtLoop parentLoop = element.getParent(new TypeFilter<>(CtLoop.class));
                CtSwitch<?> parentSwitch = element.getParent(new TypeFilter<>(CtSwitch.class));

                if (listLoop.stream().anyMatch(loop -> parentLoop == loop) ||
                        (element instanceof CtBreak
                                && listSwitch.stream().anyMatch(ctSwitch -> parentSwitch == ctSwitch))) {
                    continue;
                }
            }

            WarningLevel level = WarningLevel.LEVEL_1;

            // In a statement like if (c) { return; }, the return's parent is the then-block and
            // the block's parent is the CtIf. Such conditional jumps get LEVEL_1 lowered one step
            // by decrease().
            if (element.getParent() != null && element.getParent().getParent() instanceof CtIf) {
                level = level.decrease();
            }

            // A jump inside a lambda or anonymous class between here and the try leaves only that
            // inner body, not the finally. The level computed above is then unused.
            if (RulesUtils.getParentBounded(element, tryStatement, CtLambda.class) != null ||
                    RulesUtils.getParentBounded(element, tryStatement, CtNewClass.class) != null){
                continue;
            }

            String operator;
            if (element instanceof CtReturn) {
                operator = "return";
            } else if (element instanceof CtBreak) {
                operator = "break";
            } else {
                operator = "continue";
            }
            rule.add(element, operator).setLevel(level);
        }
    }

}

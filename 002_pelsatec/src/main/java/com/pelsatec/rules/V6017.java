/*
 * Flags a for loop nested in another for loop when both have single counters with similar names (i
 * and j, i1 and i2, idxA and idxB) and the inner body uses the outer counter at least twice but
 * its own counter never. getParentLoop finds the enclosing for through blocks only, and through a
 * flag it reports whether that loop's body leads down through single-statement blocks to a for. In
 * that tightly nested case the reverse mix-up is also reported, where only the inner counter is
 * used. Counters are matched by the names of local variable references in the inner body.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtStatement;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtLocalVariableReference;
import spoon.reflect.reference.CtReference;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * Warning:
 * The 'x' counter is not used inside a nested loop. Consider inspecting usage of 'y' counter.
 * <p>
 */
public class V6017 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The 'X' counter is not used inside a nested loop. Consider inspecting usage of 'Y' counter.")
            .setExtendedMessage("The '%s' counter is not used inside a nested loop. Consider inspecting usage of '%s' counter.")
            .setLevel(WarningLevel.LEVEL_2).build();

    @Nullable
    private CtFor getParentLoop(CtFor loop, @NotNull MutableBoolean neighbors) {
        // The flag is reset on each call, so a true left over from an earlier loop can't carry
        // over.
        neighbors.setFalse();

        CtElement p = loop.getParent();
        // Wrapping blocks are skipped; when the first non-block ancestor is not a for, for example
        // an if or a while, there is no parent loop.
        while (p instanceof CtBlock<?>) {
            p = p.getParent();
        }

        if (!(p instanceof CtFor)) {
            return null;
        }

        CtFor parent = (CtFor) p;
        CtStatement body = parent.getBody();
        if (body instanceof CtBlock<?>) {
            // Walks down single-statement blocks, as in for (...) { { for (...) } }, and sets the
            // flag only when the chain ends in a for. A body that is not a block leaves the flag
            // false.
            do {
                CtBlock<?> b = (CtBlock<?>) body;
                if (b.getStatements().size() != 1) {
                    return parent;
                }

                body = b.getStatement(0);
                if (body instanceof CtFor) {
                    neighbors.setTrue();
                    return parent;
                }
            } while (body instanceof CtBlock<?>);
        }

        return parent;
    }

    private boolean mergeCounterNames(String currentCounter, String parentCounter) {
        // Any two single-letter names count as related, such as i and j.
        if (currentCounter.length() == 1 && parentCounter.length() == 1) {
            return true;
        }

        // Trailing digits are stripped, so i1 and i2 both become i and match.
        String trimCounter1 = currentCounter.replaceAll("\\d+$", "");
        String trimCounter2 = parentCounter.replaceAll("\\d+$", "");

        return trimCounter1.equals(trimCounter2) ||
                trimCounter1.substring(0, trimCounter1.length() - 1).equals(trimCounter2.substring(0,trimCounter2.length() - 1));

    }

    private boolean isCounterDefineLoop(CtFor loop, String counter){
       // Looks for the outer counter's name in the inner loop's init and condition. For (int j =
       // i; j < n; j++) ties j to i on purpose, so there is no warning.
       return  Stream.concat(loop.getForInit().stream(), Stream.of(loop.getExpression()))
                   .filter(Objects::nonNull)
                   .map(element -> element.getElements(new TypeFilter<>(CtLocalVariableReference.class)))
                   .flatMap(Collection::stream)
                   .map(CtReference::getSimpleName)
                   .anyMatch(counter::equals);
    }


    @Override
    public void visitCtFor(CtFor loopCurrent) {
        MutableBoolean areNeighbors = new MutableBoolean();
        CtFor loopParent = getParentLoop(loopCurrent, areNeighbors);
        if (loopParent == null) {
            return;
        }

        // A null result means the loop has no single counter, and it is skipped.
        String currentCounter = RulesUtils.getSingleLoopCounter(loopCurrent);
        if (currentCounter == null) {
            return;
        }

        String parentCounter = RulesUtils.getSingleLoopCounter(loopParent);
        if (parentCounter == null) {
            return;
        }

        if (!mergeCounterNames(currentCounter, parentCounter)) {
            return;
        }

        if(isCounterDefineLoop(loopCurrent, parentCounter)){
            return;
        }

        int currentInCurrent = 0;
        int parentInCurrent = 0;

        if (loopCurrent.getBody() == null) {
            return;
        }
        // Every reference in the inner body is counted by name, including references inside loops
        // nested deeper.
        for (CtLocalVariableReference<?> var : loopCurrent.getBody().getElements(new TypeFilter<>(CtLocalVariableReference.class))) {
            if (var.getSimpleName().equals(currentCounter)) {
                currentInCurrent++;
            }
            if (var.getSimpleName().equals(parentCounter)) {
                parentInCurrent++;
            }
        }

        // A body that uses neither counter is not treated as a mix-up.
        if ((currentInCurrent == 0) && (parentInCurrent == 0)) {
            return;
        }

        if (areNeighbors.isTrue()) {
            // For (i...) for (j...) a[i][i] = 0 gives currentInCurrent 0 and parentInCurrent 2, so
            // j is reported as unused with i to inspect.
            if (currentInCurrent == 0 && parentInCurrent >= 2) {
                rule.add(loopCurrent, currentCounter, parentCounter);
            } else if (parentInCurrent == 0 && currentInCurrent >= 2) {
                rule.add(loopCurrent, parentCounter, currentCounter);
            }
        } else if (currentInCurrent == 0 && parentInCurrent >= 2) {
            rule.add(loopCurrent, currentCounter, parentCounter);
        }
    }

}

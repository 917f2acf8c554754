/*
 * Counts calls per called executable and keeps details only for calls added with notUsedFlag, then
 * filters those details: removeManyInvocationsInOneFile drops recorded calls crowded into one file
 * and lowers the total, and getInvocationsWithoutReturn returns recorded calls whose share of all
 * calls is small enough.
 */
package com.pelsatec.utility.statistic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.reference.CtExecutableReference;

public class InvocationStatistic {
    private final Map<CtExecutableReference<?>, List<InvocationMetaInfo>> invocationMetaInfoMap = new HashMap<>();
    /**
     * Counts every call added, so it never falls below the size of the matching list; removals
     * lower both by the same amount.
     */
    private final Map<CtExecutableReference<?>, Integer> invocationCounterMap = new HashMap<>();

    public void clear() {
        invocationCounterMap.clear();
        invocationMetaInfoMap.clear();
    }

    public void addInvocation(@NotNull CtInvocation<?> invocation, boolean notUsedFlag, boolean exceptionFlag) {
        CtExecutableReference<?> executableReference = invocation.getExecutable();
        if (!invocationCounterMap.containsKey(executableReference)) {
            invocationCounterMap.put(executableReference, 1);
            invocationMetaInfoMap.put(executableReference, new ArrayList<>());
        } else {
            invocationCounterMap.put(executableReference, invocationCounterMap.get(executableReference) + 1);
        }
        if (notUsedFlag) {
            invocationMetaInfoMap.get(executableReference).add(new InvocationMetaInfo(invocation, exceptionFlag));
        }
    }

    public boolean isEmpty() {
        return invocationCounterMap.isEmpty();
    }

    /**
     * e.g. threshold 3: a file holding 4 recorded calls of one executable loses all 4 and the
     * total drops by 4, while a file with 3 keeps them.
     */
    public void removeManyInvocationsInOneFile(int threshold) {
        for (CtExecutableReference<?> executable : invocationMetaInfoMap.keySet()) {
            Map<File, List<InvocationMetaInfo>> groups = invocationMetaInfoMap.get(executable)
                    .stream()
                    .collect(Collectors.groupingBy(InvocationMetaInfo::getFile, Collectors.toList()));
            for (File file : groups.keySet()) {
                int invocationCountInOneFile = groups.get(file).size();
                if (invocationCountInOneFile <= threshold) continue;
                // InvocationMetaInfo does not override equals, so removeAll drops exactly these
                // grouped objects.
                invocationMetaInfoMap.get(executable).removeAll(groups.get(file));
                invocationCounterMap.put(executable, invocationCounterMap.get(executable) - invocationCountInOneFile);
            }
        }
    }

    public List<CtInvocation<?>> getInvocationsWithoutReturn(double threshold) {
        List<CtInvocation<?>> result = new ArrayList<>();
        for (CtExecutableReference<?> reference : invocationMetaInfoMap.keySet()) {
            List<CtInvocation<?>> invocations = invocationMetaInfoMap.get(reference)
                    .stream()
                    .filter(Predicate.not(InvocationMetaInfo::isExceptionOfUsing))
                    .map(InvocationMetaInfo::getInvocation)
                    .collect(Collectors.toList());
            // e.g. 2 unflagged recorded calls out of 10 give 0.2, kept for threshold 0.3; a zero
            // total comes only with an empty list, and 0/0.0 is NaN, which fails the test.
            if (invocations.size() / (double) invocationCounterMap.get(reference) <= threshold) {
                result.addAll(invocations);
            }
        }
        return result;
    }
}

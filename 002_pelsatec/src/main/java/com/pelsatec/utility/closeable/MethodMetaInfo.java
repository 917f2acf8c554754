/*
 * Pairs a Spoon executable with a flag that, when set, makes
 * MatchesScanner.findMethodInvocationInOtherMethod ignore calls made through a variable target;
 * scanMatches records these pairs on FieldMetaInfo.
 */
package com.pelsatec.utility.closeable;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtExecutable;

public class MethodMetaInfo {
    private final CtExecutable<?> method;
    private final boolean onlyUsedWithThisFlag;

    public MethodMetaInfo(@NotNull CtExecutable<?> method, boolean useWithThisFlag) {
        this.method = method;
        this.onlyUsedWithThisFlag = useWithThisFlag;
    }

    @NotNull
    public CtExecutable<?> getMethod() {
        return method;
    }

    public boolean isUsedWithThisInstance() {
        return onlyUsedWithThisFlag;
    }
}

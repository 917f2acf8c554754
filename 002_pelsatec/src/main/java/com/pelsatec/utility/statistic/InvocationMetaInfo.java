/*
 * Pairs one Spoon invocation with a flag that makes InvocationStatistic leave it out of
 * getInvocationsWithoutReturn; the file is read from the invocation's source position on every
 * call and serves as the grouping key.
 */
package com.pelsatec.utility.statistic;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtInvocation;

public class InvocationMetaInfo {
    private final CtInvocation<?> invocation;
    private final boolean exceptionOfUsingFlag;

    public CtInvocation<?> getInvocation() {
        return invocation;
    }

    public boolean isExceptionOfUsing() {
        return exceptionOfUsingFlag;
    }

    public File getFile() {
        return invocation.getPosition().getFile();
    }

    public InvocationMetaInfo(@NotNull CtInvocation<?> invocation, boolean exceptionOfUsingFlag) {
        this.invocation = invocation;
        this.exceptionOfUsingFlag = exceptionOfUsingFlag;
    }
}

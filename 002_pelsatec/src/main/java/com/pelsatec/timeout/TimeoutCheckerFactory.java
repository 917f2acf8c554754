package com.pelsatec.timeout;

import org.jetbrains.annotations.NotNull;

public interface TimeoutCheckerFactory {
    /**
     * A checker whose time starts now.
     */
    @NotNull
    TimeoutChecker timeoutCheckerWithCurrentTimestamp();
}

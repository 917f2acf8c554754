/*
 * Makes checkers that fix a deadline when they are created and throw PelsaTecTimeoutException from
 * any check made after it.
 */
package com.pelsatec.timeout;

import com.pelsatec.PelsaTecTimeoutException;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;

/**
 * Checkers that fail once the given duration has passed since they were made.
 */
public class DefaultTimeoutCheckerFactory implements TimeoutCheckerFactory {
    @NotNull
    private final Duration timeout;

    public DefaultTimeoutCheckerFactory(@NotNull Duration timeout) {
        this.timeout = timeout;
    }

    @NotNull
    @Override
    public TimeoutChecker timeoutCheckerWithCurrentTimestamp() {
        // Each checker times its own span, starting at this call rather than at the factory's
        // creation.
        final long deadline = System.nanoTime() + timeout.toNanos();
        return () -> {
            // The difference test stays right if nanoTime wraps; the message rounds down, so a
            // 90-second timeout reads as 1 minute.
            if (System.nanoTime() - deadline > 0) {
                throw new PelsaTecTimeoutException(String.format(
                        "The analysis was stopped by timeout: it took longer than %d minute(s).", timeout.toMinutes()));
            }
        };
    }
}

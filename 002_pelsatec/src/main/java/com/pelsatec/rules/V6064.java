package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.reference.CtTypeReference;

/**
 * <p>CWE-572: Call to Thread run() instead of start()</p>
 *
 * Calling the Thread.run() method directly within the current thread will not create a new thread and start
 * execution for the run() in that separate thread. A direct call to the run() method from the current flow will
 * make this execution in the context of the current thread, thus it will simply execute in the same thread as
 * the calling flow, thus possibly waste an otherwise available thread and make other threads wait for the
 * execution of the thread. Suspicious calls may be suppressed by casting the Thread instance for the target
 * method to Runnable (the Runnable interface defines the run() method).
 */
public class V6064 extends PelsaTecRule
{
    private final Pattern rule = new PelsaTecRule.PatternBuilder().
            setMessage("Suspicious invocation of Thread.run(). Use Thread.start() to start a new thread.").
            setCwe(572).setSastId("CERT-THI00-J").setSecId("SEC-SYNCHRONIZATION").build();

    @Override
    public <T> void visitCtInvocation(final CtInvocation<T> inv)
    {
        // Only the method name is checked here; the target's static type decides below.
        if (inv.getTarget() != null && inv.getExecutable() != null &&
                "run".equals(inv.getExecutable().getSimpleName()))
        {
            final CtTypeReference<?> type = inv.getTarget().getType();

            // The type is compared by qualified name, so a target typed as a Thread subclass is
            // not matched.
            if (type != null && "java.lang.Thread".equals(type.getQualifiedName()))
            {
                final List<CtTypeReference<?>> typeCasts = inv.getTarget().getTypeCasts();

                // Casting the target to Runnable is the documented way to mark a direct run() call
                // as intended.
                if (!typeCasts.isEmpty() && typeCasts.stream().
                        anyMatch(cast -> "java.lang.Runnable".equals(cast.getQualifiedName())))
                {
                    return;
                }

                // Calls in test sources get the lower level 2, all others level 1.
                final WarningLevel level = (isInsideTestSources(inv) ? WarningLevel.LEVEL_2 : WarningLevel.LEVEL_1);
                rule.add(inv).setLevel(level);
            }
        }
    }
}

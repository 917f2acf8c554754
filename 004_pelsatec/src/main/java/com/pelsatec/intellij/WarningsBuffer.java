/*
 * Collects analyzer warnings, drops duplicates, and passes them to the plugin in batches on the UI
 * thread. add records each new warning in warningSet and in the current frame, and sends the frame
 * once it is large enough. flush sends whatever frame remains.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningsSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class WarningsBuffer {
    @NotNull
    final WarningsSet warningSet = WarningsSet.createNew();
    @NotNull
    final List<Warning> warningsFrame;
    final int bufferedCount;
    @NotNull
    final PelsaTecPluginImpl pvs;

    public WarningsBuffer(int bufferedCount, @NotNull PelsaTecPluginImpl pvs)
    {
        this.bufferedCount = bufferedCount;
        this.pvs = pvs;
        warningsFrame = new ArrayList<>(bufferedCount);
    }

    public void add(@NotNull Warning warning)
    {
        // Only warnings that warningSet accepts as new enter the frame.
        if (warningSet.add(warning))
            warningsFrame.add(warning);

        // && binds tighter than ||: with bufferedCount 100, frames are sent at 11 warnings while
        // fewer than 100 distinct warnings have been seen, and after that only at 100.
        if (warningsFrame.size() >= bufferedCount
                || warningSet.size() < bufferedCount && warningsFrame.size() > 10) {
            printWarnings(false);
            warningsFrame.clear();
        }
    }

    public void flush(boolean isWaitExecutionComplete)
    {
        try
        {
            printWarnings(isWaitExecutionComplete);
        }
        catch (ProcessCanceledException e)
        {
            // Cancellation while flushing is ignored
        }
    }

    private void printWarnings(boolean isWaitExecutionComplete) {
        // Copied because the lambda may run later, after add has cleared warningsFrame.
        List<Warning> frame = new ArrayList<>(warningsFrame);
        if (frame.isEmpty())
            return;
        Runnable runnable = () -> pvs.addWarnings(frame);

        // When waiting, the call blocks until the UI thread has added the warnings.
        if (isWaitExecutionComplete)
            pvs.invokeAndWaitInUIThread(runnable);
        else
            pvs.invokeLaterInUIThread(runnable);
    }
}

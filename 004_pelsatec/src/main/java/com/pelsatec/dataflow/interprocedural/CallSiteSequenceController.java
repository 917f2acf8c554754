/*
 * Static checks that walk the parent chain of call sites. Two of them detect a repeated invocation
 * or entry signature, and the third finds the invocation a return belongs to.
 */
package com.pelsatec.dataflow.interprocedural;

import com.pelsatec.callgraph.util.MethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CallSiteSequenceController {
    private CallSiteSequenceController() {
    }

    /**
     * Returns false when an ancestor InvocationCall has the same signature. The walk stops after
     * inspecting the first ancestor at depth 0 or a non-intermediate root, so repeats above that
     * level are not counted.
     */
    public static boolean isNotRecursion(@NotNull InvocationCall invocationCall) {
        CallSite<?> callSite = invocationCall, parent;
        MethodSignature signature = callSite.getSignature();
        do {
            parent = ((IntermediateCallSite<?>)callSite).getParent();
            if (parent instanceof InvocationCall && parent.getSignature().equals(signature)) {
                return false;
            }
            callSite = parent;
        } while (callSite instanceof IntermediateCallSite<?> && callSite.getDepth() != 0);
        return true;
    }

    /**
     * Unlike the invocation check, this walks all the way to the root and counts only ancestor
     * ExecutableCalls at depth 0 with an equal signature.
     */
    public static boolean isNotRecursion(@NotNull ExecutableCall executableCallSite) {
        CallSite<?> callSite = executableCallSite, parent;
        MethodSignature signature = callSite.getSignature();
        do {
            parent = ((IntermediateCallSite<?>)callSite).getParent();
            if (parent instanceof ExecutableCall && signature.equals(parent.getSignature()) && parent.getDepth() == 0) {
                return false;
            }
            callSite = parent;
        } while (callSite instanceof IntermediateCallSite<?>);
        return true;
    }

    @Nullable
    public static CallSite<?> getUnprocessedCallSite(CallSite<?> curCallSite) {
        // For a return at depth d, climbs to the nearest ancestor InvocationCall also at depth d;
        // for example, a return at depth 1 gives the depth-1 invocation. If there is none, the
        // first non-intermediate ancestor is returned, and other sites come back unchanged.
        if (curCallSite instanceof ExecutableReturn && curCallSite.getDepth() != 0) {
            CallSite<?> startCallSite = curCallSite;
            do {
                if (curCallSite instanceof InvocationCall && curCallSite.getDepth() == startCallSite.getDepth()) {
                    break;
                }
                curCallSite = ((IntermediateCallSite<?>) curCallSite).getParent();
            } while (curCallSite instanceof IntermediateCallSite<?>);
            return curCallSite;
        }
        return curCallSite;
    }
}

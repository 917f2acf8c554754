/*
 * Tracks which invocations were already followed into a given executable and parameter position
 * during interprocedural taint propagation, so calls are not revisited. Entries are grouped by the
 * executable of the parent call site, and all comparisons use object identity. isVisited only
 * reads this state, and addVisitedExecutable writes it, reusing the matching entry when one
 * exists.
 */
package com.pelsatec.dataflow.taint.cache;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.ExecutableCall;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Optional;
import java.util.Set;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtExecutable;

public class VisitedCallsController {
  /**
   * One entry per (executable, parameter index) pair under a parent executable, with the
   * invocations seen for it, compared by identity.
   */
  private static class ExecutableInfo {
    private final CtExecutable<?> caller;
    private final Set<CtAbstractInvocation<?>> invocations = Collections.newSetFromMap(new IdentityHashMap<>());
    private final int parIndex;

    public ExecutableInfo(final CtExecutable<?> caller, final int parameterIndex) {
      this.caller = caller;
      this.parIndex = parameterIndex;
    }

    public boolean isVisited(final CtAbstractInvocation<?> abstractInvocation) {
      return invocations.contains(abstractInvocation);
    }

    public void addVisited(final CtAbstractInvocation<?> abstractInvocation) {
      invocations.add(abstractInvocation);
    }

    public CtExecutable<?> getCaller() {
      return caller;
    }

    public int getParIndex() {
      return parIndex;
    }
  }

  /**
   * Both keys and value sets are identity based, so structurally equal executables or infos are
   * still kept apart.
   */
  private final Multimap<CtExecutable<?>, ExecutableInfo> visitedExecutables = Multimaps.newSetMultimap(new IdentityHashMap<>(), () -> Collections.newSetFromMap(new IdentityHashMap<>()));

  public boolean isVisited(final ExecutableCall executableCall, final CtAbstractInvocation<?> abstractInvocation) {
    // Returns are never reported as visited.
    if (executableCall instanceof ExecutableReturn) return false;

    CallSite<?> parent = executableCall.getParent();
    int pos = executableCall.getParameterPos();
    CtExecutable<?> caller = executableCall.get();

    CtExecutable<?> previousExecutable = parent.getExecutableFromCall();

    // A call whose executable is the same object as its parent's counts as visited at once, so a
    // direct self-call is not followed again.
    if (caller == previousExecutable) {
      return true;
    }

    // Guava multimaps give an empty collection for absent keys, so an unseen parent executable
    // leads to false.
    Collection<ExecutableInfo> callersInfo = visitedExecutables.get(previousExecutable);

    // Executable and position must both match, e.g. after recording a call to n at position 1 with
    // invocation i, querying n at 1 with i gives true, but position 2 or another invocation gives
    // false.
    return callersInfo.stream()
        .filter(x -> x.getCaller() == caller)
        .filter(x -> x.getParIndex() == pos)
        .anyMatch(x -> x.isVisited(abstractInvocation));
  }

  /**
   * Unlike isVisited, there is no early exit for returns or self-calls; every call is recorded.
   */
  public void addVisitedExecutable(final ExecutableCall call, final CtAbstractInvocation<?> invocation) {
    CtExecutable<?> previousExecutable = call.getParent().getExecutableFromCall();
    CtExecutable<?> caller = call.get();
    int parameterPos = call.getParameterPos();

    Collection<ExecutableInfo> callersInfo = visitedExecutables.get(previousExecutable);

    Optional<ExecutableInfo> optionalExecutableInfo = callersInfo.stream()
        .filter(x -> x.getCaller() == caller)
        .filter(x -> x.getParIndex() == parameterPos)
        .findAny();

    // Reusing the found entry keeps at most one info per executable and position under a parent,
    // which isVisited's lookup relies on.
    if (optionalExecutableInfo.isPresent()) {
      optionalExecutableInfo.get().addVisited(invocation);
    } else {
      ExecutableInfo target = new ExecutableInfo(caller, parameterPos);
      target.addVisited(invocation);
      visitedExecutables.put(previousExecutable, target);
    }
  }
}

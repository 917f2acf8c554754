package com.pelsatec.core;

import java.util.Optional;

/**
 * Stand-in for the analysis-core context of a call checked against its annotation: the contract
 * holds, no argument was used and no path was recorded.
 */
public class Context {
  public Result getContractResult() {
    return Result.Ok;
  }

  public Optional<Constraint> getContractType() {
    return Optional.empty();
  }

  public ContextArgument getArgument(int i) {
    return new ContextArgument();
  }

  public IndexArray getPath() {
    return new IndexArray();
  }
}

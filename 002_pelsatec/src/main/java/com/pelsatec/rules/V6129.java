package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.declaration.CtAnonymousExecutable;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.visitor.CtScanner;

/**
 * Reports a lock taken in the opposite order to a chain of nested synchronized blocks already seen
 * in the same class.
 */
public class V6129 extends PelsaTecRule {
  private final Pattern rule = new PatternBuilder()
    .setMessage("Possible deadlock due to incorrect synchronization order between locks.")
    .setLevel(WarningLevel.LEVEL_1)
    .setCwe(833)
    .setSastId("CERT-LCK07-J")
    .setSecId("SEC-SYNCHRONIZATION")
    .build();
  /** Remember synchronized chains used in `synchronized` blocks in the current class. */
  private final List<List<CtExpression<?>>> knownSynchronizedChains = new ArrayList<>();

  @Override
  public <T> void visitCtClass(@NotNull CtClass<T> ctClass) {
    // Initializer blocks are scanned before declared executables, so their chains become the known
    // order that later methods are compared against.
    for (CtAnonymousExecutable executable : ctClass.getAnonymousExecutables()) {
      visitBlock(executable.getBody());
    }

    for (CtExecutableReference<?> executableReference : ctClass.getDeclaredExecutables()) {
      CtExecutable<?> declaration = executableReference.getDeclaration();
      if (declaration != null) {
        visitBlock(declaration.getBody());
      }
    }
    // Cleared after each class, so chains from one class are never compared with another's.
    knownSynchronizedChains.clear();
  }

  private void visitBlock(@Nullable CtBlock<?> block) {
    if (block == null) {
      // No block.
      return;
    }

    Collection<List<CtExpression<?>>> chains = listExpressionChains(block);
    for (List<CtExpression<?>> actualChain : chains) {
      // Only the single best-matching known chain is compared; other known chains sharing locks
      // are ignored.
      List<CtExpression<?>> expectedChainOrder = findMostIntersectingKnownChainWith(actualChain);
      if (expectedChainOrder.isEmpty()) {
        // No known chain to compare with.
        knownSynchronizedChains.add(actualChain);
        continue;
      }

      int lastExpectedIndex = -1;

      // Traverse the actualChain chain instead of an expectedChainOrder
      // since we need to report an expression from the current chain (actualChain).
      for (CtExpression<?> actual : actualChain) {
        // Locks are matched with indexOf, which uses equals, so only expressions equal to each
        // other count as the same lock.
        int expectedIndex = expectedChainOrder.indexOf(actual);
        if (expectedIndex == -1) {
          // An expression which does not intersect with the expected chain.
          continue;
        }
        // Example: known [a, b], current [b, a]: b gives index 1, then a gives 0 < 1, so a is
        // reported with a's position in the known chain.
        if (expectedIndex < lastExpectedIndex) {
          rule.add(actual)
            .addSourcePosition(expectedChainOrder.get(expectedIndex), getModule());
          // Stops at the first report: the remaining chains of this block are not checked, and the
          // offending chain is never remembered.
          return;
        }
        lastExpectedIndex = expectedIndex;
      }

      // Only chains consistent with their best match are remembered.
      knownSynchronizedChains.add(actualChain);
    }
  }

  /**
   * Find the known chain that shares the most expressions with the given chain.
   *
   * @param chain A chain that the most intersecting chain is to be found for.
   * @return the most intersecting known chain, or an empty list if no known chain shares an
   *     expression with {@code chain}
   */
  @NotNull
  private List<CtExpression<?>> findMostIntersectingKnownChainWith(
    @NotNull List<CtExpression<?>> chain
  ) {
    List<CtExpression<?>> mostIntersectingKnownChain =
      knownSynchronizedChains.stream()
        .max(Comparator.comparingLong(candidate -> candidate.stream().filter(chain::contains).count()))
        .orElseGet(List::of);
    // max still returns a chain when every count is zero, so a chain with no shared lock must be
    // turned into an empty result here.
    if (mostIntersectingKnownChain.stream().noneMatch(chain::contains)) {
      // no expressions from the current chain in any of the previous chains.
      return List.of();
    }
    return mostIntersectingKnownChain;
  }

  /** Extract all chains of nested expressions into synchronized blocks. */
  @NotNull
  private static Collection<List<CtExpression<?>>> listExpressionChains(@NotNull CtElement root) {
    SynchronizedChainsBuilder chainsBuilder = new SynchronizedChainsBuilder();
    chainsBuilder.scan(root);
    return chainsBuilder.listChains();
  }

  private static final class SynchronizedChainsBuilder extends CtScanner {
    private final List<List<CtExpression<?>>> chains = new ArrayList<>();
    private final Deque<List<CtExpression<?>>> chainStack = new LinkedList<>();

    @Override
    public void visitCtSynchronized(@NotNull CtSynchronized synchro) {
      // Each nested block copies its parent's chain and appends its own lock, so a chain lists
      // locks outermost first.
      List<CtExpression<?>> currentChain = chainStack.isEmpty()
        ? new ArrayList<>(1)
        : new ArrayList<>(chainStack.peek());
      currentChain.add(synchro.getExpression());

      chainStack.push(currentChain);
      int beforeCount = chains.size();
      super.visitCtSynchronized(synchro);
      int afterCount = chains.size();

      // If a chain is longer than 1 and was not extracted previously during the scan then it does
      // not have any nested synchronized blocks, and it can be added.
      if (currentChain.size() >= 2 && afterCount == beforeCount) {
        chains.add(currentChain);
      }
      // Popped after the children are scanned, so sibling blocks start from the parent's chain.
      chainStack.pop();
    }

    @NotNull
    private List<List<CtExpression<?>>> listChains() {
      return chains;
    }
  }
}

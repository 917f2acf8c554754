/*
 * Keeps a set of suppressed warnings, each stored as a SuppressedWarning built from a Warning, and
 * answers whether a given warning matches a stored entry. The set is a TreeSet, so matching goes
 * through ORDER rather than equals. Two entries match when file name, error code, current,
 * previous and next line codes, and message all compare equal.
 */
package com.pelsatec.warnings;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public final class SuppressBase {
  /**
   * contains and add rely only on this comparator, so any field left out of it would let warnings
   * that differ in that field match each other.
   */
  static final Comparator<SuppressedWarning> ORDER = Comparator.comparing((final SuppressedWarning x) -> x.fileName)
    .thenComparing((final SuppressedWarning x) -> x.errorCode)
    .thenComparingInt((final SuppressedWarning x) -> x.codeCurrent)
    .thenComparing((final SuppressedWarning x) -> x.message)
    .thenComparingInt((final SuppressedWarning x) -> x.codePrev)
    .thenComparingInt((final SuppressedWarning x) -> x.codeNext);

  @SerializedName("warnings")
  @NotNull
  public Set<SuppressedWarning> suppressedWarnings;
  public final int version;

  @SuppressWarnings("WeakerAccess")
  public SuppressBase() {
    suppressedWarnings = new TreeSet<>(ORDER);
    // The no-argument constructor fixes version at 1.
    version = 1;
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  public SuppressBase(final int version) {
    suppressedWarnings = new TreeSet<>(ORDER);
    this.version = version;
  }

  public boolean isSuppressed(@NotNull final Warning warning) {
    return suppressedWarnings.contains(new SuppressedWarning(warning));
  }

  public void clear() {
    suppressedWarnings.clear();
  }

  public boolean add(@NotNull final Warning warning) {
    return suppressedWarnings.add(new SuppressedWarning(warning));
  }

  public boolean addAll(@NotNull final Collection<Warning> warnings) {
    boolean changed = false;
    for (Warning warning : warnings) {
      //noinspection NonShortCircuitBooleanExpression
      changed |= add(warning);
    }
    return changed;
  }

  public void addAllSuppressedWarningsFrom(@NotNull final SuppressBase suppressBase) {
    // The other base's entries are inserted under this set's ORDER, and any entry that compares
    // equal to an existing one is dropped.
    suppressedWarnings.addAll(suppressBase.suppressedWarnings);
  }
}

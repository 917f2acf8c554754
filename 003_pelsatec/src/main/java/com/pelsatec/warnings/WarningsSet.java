/*
 * A Collection of warnings that adds a listener on insertion and can rewrite file paths in bulk.
 * add and addAll notify the listener, but none of the removal methods do. Every removal goes
 * through removeIf, which collects its targets before removing them. makeRelativePaths and
 * makeAbsolutePaths both use replacePrefix, swapping a root directory for SOURCE_TREE_ROOT_MARK or
 * back again.
 */
package com.pelsatec.warnings;

import com.pelsatec.Utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Backed by a HashSet, so warnings that are equal collapse into one. Iteration order is
 * unspecified. Each warning that is new to the set is also handed to the onAdd listener.
 */
public class WarningsSet implements Collection<Warning> {
    private final Set<Warning> mCollection = new HashSet<>();
    @NotNull
    private final Consumer<Warning> mOnAdd;

    public WarningsSet(@NotNull Consumer<Warning> onAdd) {
        mOnAdd = onAdd;
    }

    public WarningsSet() {
        // The default listener does nothing.
        this(warning -> { });
    }

    @NotNull
    public static WarningsSet createNew() {
        return new WarningsSet();
    }

    @Override
    public boolean add(Warning warning) {
        // A warning equal to one already present is rejected before the listener runs, so the
        // listener never sees it.
        if (!mCollection.add(warning)) {
            return false;
        }
        mOnAdd.accept(warning);
        return true;
    }

    @Override
    public boolean remove(Object o) {
        // Removal does not notify the listener.
        return mCollection.remove(o);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends Warning> warnings) {
        boolean modified = false;
        // Each warning goes through add, so the listener fires once per new warning and modified
        // reports whether at least one was new.
        for (var w: warnings) {
            if (this.add(w)) {
                modified = true;
            }
        }

        return modified;
    }

    @Override
    public boolean isEmpty() {
        return mCollection.isEmpty();
    }

    @NotNull
    @Override
    public Iterator<Warning> iterator() {
        return mCollection.iterator();
    }

    @NotNull
    @Override
    public Stream<Warning> stream() {
        return mCollection.stream();
    }

    @Override
    public String toString() {
        return mCollection.toString();
    }

    @NotNull
    @Override
    public Object[] toArray() {
        return mCollection.toArray();
    }

    @NotNull
    @Override
    public <T> T[] toArray(@NotNull T[] a) {
        return mCollection.toArray(a);
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> c) {
        // Delegates to removeIf with a membership test, so the cost depends on c's contains
        // method.
        return removeIf(c::contains);
    }

    @Override
    public boolean removeIf(Predicate<? super Warning> filter) {
        boolean modified = false;
        // Matches are gathered into a list before any removal, so the backing set is not changed
        // while its stream is running.
        List<Warning> temp = mCollection.stream().filter(filter).collect(Collectors.toList());
        for (var w: temp) {
            if (this.remove(w)) {
                modified = true;
            }
        }

        return modified;
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> c) {
        // Keeps only warnings that are contained in c, by removing every warning that is not.
        return removeIf(w -> !c.contains(w));
    }

    @Override
    public void clear() {
        // Empties the set without notifying the listener.
        mCollection.clear();
    }

    @Override
    public boolean contains(Object o) {
        return mCollection.contains(o);
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> c) {
        return mCollection.containsAll(c);
    }

    @Override
    public int size() {
        return mCollection.size();
    }

    public boolean hasAnyFail() {
        // Reports whether any warning in the set has level LEVEL_0.
        return mCollection.stream()
                .anyMatch(w -> w.level == WarningLevel.LEVEL_0);
    }

    private void replacePrefix(@NotNull String prevPrefix, @NotNull String newPrefix) {
        // Both prefixes are normalized and given a trailing '/', so only whole path segments
        // match. With a root of /home/p, /home/p/src/a.c becomes the new prefix plus src/a.c,
        // while /home/proj/x is left alone.
        prevPrefix = Utils.normalizePath(prevPrefix) + '/';
        newPrefix = Utils.normalizePath(newPrefix) + '/';
        WarningPosition position;
        for (var warning: mCollection) {
            for (int i = 0; i < warning.positions.size(); i++) {
                position = warning.positions.get(i);
                if (position.file != null) {
                    final String normalPositionFile = Utils.normalizePath(position.file);
                    if (normalPositionFile.startsWith(prevPrefix)) {
                        // Because the coordinate fields are final, a new position replaces the old
                        // one in the warning's list, which is changed in place. Paths that do not
                        // match keep their original, unnormalized form.
                        WarningPosition newPos = new WarningPosition(
                                newPrefix + normalPositionFile.substring(prevPrefix.length()),
                                position.line,
                                position.endLine,
                                position.column,
                                position.endColumn,
                                position.navigation);
                        warning.positions.set(i, newPos);
                    }
                }
            }
        }
    }

    public void makeRelativePaths(@NotNull String root) {
        // Changes absolute paths under root into mark-prefixed paths, the form that
        // WarningPosition.getFile later expands.
        replacePrefix(root, WarningPosition.SOURCE_TREE_ROOT_MARK);
    }

    public void makeAbsolutePaths(@NotNull String root) {
        // Reverses makeRelativePaths by putting root back in place of the mark.
        replacePrefix(WarningPosition.SOURCE_TREE_ROOT_MARK, root);
    }
}

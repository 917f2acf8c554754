/*
 * Filters are combined in priority order: the first one whose verdict is not PASSTHRU decides. If
 * all of them pass through, or the list is empty, the path matches. ALL_MATCH has no filters and
 * therefore accepts every path. The recursion goes one level deeper for each filter that passes
 * through.
 */
package com.pelsatec.toml.format.pathfilters;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class RecursiveFilterAdapter {

    @NotNull
    public static final RecursiveFilterAdapter ALL_MATCH = new RecursiveFilterAdapter(Collections.emptyList());
    /**
     * The list is kept by reference, so changes made to it later by the caller affect matching.
     */
    private final List<? extends Function<Path, State>> filters;

    public RecursiveFilterAdapter(@NotNull List<? extends Function<Path, State>> filters) {
        this.filters = filters;
    }

    public boolean matches(Path value) {
        return matches(value, 0);
    }

    private boolean matches(Path value, int index) {
        if(index >= filters.size()){
            return true;
        }

        Function<Path, State> cursor = filters.get(index);
        boolean matches;
        // For example, with filters [exclude /a/b/, include /a/], the path /a/b/c gets DISABLE
        // from the first filter and gives false. The path /a/x passes the first filter, gets
        // ENABLE from the second and gives true.
        switch(cursor.apply(value)){
            case PASSTHRU:
                matches = matches(value, index + 1);
                break;
            case ENABLE:
                matches = true;
                break;
            case DISABLE:
                matches = false;
                break;
            default:
                // Reached only if State gains a constant that this switch does not handle.
                throw new IncompatibleClassChangeError();
        }
        return matches;
    }
}

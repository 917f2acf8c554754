/*
 * A default interface method adds a list's elements to that same list.
 */
import java.util.List;

public interface Merger {
    default void merge(List<String> list) {
        list.addAll(list); // V6100
    }
}

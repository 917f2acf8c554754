/*
 * f stores twice into a[0], keeping 2; g's list repeats "a", so the resulting set holds two names.
 */
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Snippet {
    void f(int[] a) {
        a[0] = 1;
        a[0] = 2; // V6033
    }

    Set<String> g() {
        Set<String> names = new HashSet<>(Arrays.asList("a", "b", "a")); // V6033
        return names;
    }
}

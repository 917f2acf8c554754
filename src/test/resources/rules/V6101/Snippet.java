/*
 * Compares a.compareTo(b) with b.compareTo(a), and order's compare with its argument-swapped form.
 */
import java.util.Comparator;

public class Snippet {
    boolean f(String a, String b, Comparator<String> order) {
        boolean same = a.compareTo(b) == b.compareTo(a); // V6101
        boolean mirrored = order.compare(a, b) != order.compare(b, a); // V6101
        return same && mirrored && a.compareTo(b) > 0 && order.compare(a, b) == 0;
    }
}

/**
 * c ? null : 1 has type Integer, so unboxing it into int throws NullPointerException when c is
 * true.
 */
public class Snippet {
    int f(boolean c) {
        int i = c ? null : 1; // V6093
        Integer k = c ? null : 1;
        return i + k;
    }
}

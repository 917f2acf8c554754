/**
 * The non-short-circuit | evaluates s.isEmpty() even when s is null, which throws
 * NullPointerException.
 */
public class Snippet {
    boolean f(String s) {
        return s == null | s.isEmpty(); // V6030
    }
}

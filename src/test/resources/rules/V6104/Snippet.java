/**
 * Whenever a holds, a || b holds too, so f returns a.
 */
public class Snippet {
    boolean f(boolean a, boolean b) {
        return a && (a || b); // V6104
    }
}

/**
 * The two negations cancel, so f returns c unchanged.
 */
public class Snippet {
    boolean f(boolean c) {
        return !!c; // V6035
    }
}

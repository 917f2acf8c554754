/**
 * NaN equals nothing, itself included, so f returns false for every d.
 */
public class Snippet {
    boolean f(double d) {
        return d == Double.NaN; // V6038
    }
}

/**
 * Compares d with 0.1 exactly; the NaN comparison is left unmarked here.
 */
public class Snippet {
    boolean f(double d) {
        boolean same = d == 0.1; // V6096
        boolean nan = d == Double.NaN;
        return same || nan;
    }
}

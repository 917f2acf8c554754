/**
 * Builds one exception as a bare statement and another into a local variable.
 */
public class Snippet {
    void check(int x) {
        if (x < 0) {
            new RuntimeException("negative"); // V6006
        }
        Object marker = new IllegalStateException("kept");
    }
}

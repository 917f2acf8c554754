/**
 * Creates an IllegalArgumentException without throwing it, and that statement is the line V5303
 * must report.
 */
public class Snippet {
    void check(int x) {
        if (x < 0) {
            new IllegalArgumentException("negative"); // V5303
        }
    }
}

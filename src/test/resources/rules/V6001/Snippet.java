/**
 * Both operands of && are the same test a == b, so f(5, 3) returns 2.
 */
public class Snippet {
    int f(int a, int b) {
        if (a == b && a == b) { // V6001
            return 1;
        }
        return a - b;
    }
}

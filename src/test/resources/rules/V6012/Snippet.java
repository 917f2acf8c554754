/**
 * Both ternary arms are 1, so f returns 1 for either value of c.
 */
public class Snippet {
    int f(boolean c) {
        return c ? 1 : 1; // V6012
    }
}

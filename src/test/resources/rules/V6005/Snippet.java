/**
 * set assigns the field x to itself and never reads y.
 */
public class Snippet {
    int x;

    void set(int y) {
        x = x; // V6005
    }
}

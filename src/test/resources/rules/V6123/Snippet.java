/**
 * return i++ returns the value before the increment, so f(1) returns 2.
 */
public class Snippet {
    int f(int i) {
        i++;
        return i++; // V6123
    }
}

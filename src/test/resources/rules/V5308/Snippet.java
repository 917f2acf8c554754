/**
 * Two ints are multiplied and only the int product is cast to long. That return is marked for
 * V5308.
 */
public class Snippet {
    long f(int a, int b) {
        return (long) (a * b); // V5308
    }
}

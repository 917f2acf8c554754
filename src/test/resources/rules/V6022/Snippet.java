/**
 * twice never reads its scale parameter, while sum uses both of its operands.
 */
public class Snippet {
    private static int twice(int value, int scale) { // V6022
        return value * 2;
    }

    private int sum(int a, int b) {
        return a + b;
    }
}

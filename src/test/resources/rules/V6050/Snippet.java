/**
 * INSTANCE is built before base is assigned, so its value is 0 * 2 = 0 rather than 6.
 */
public class Snippet {
    static final Snippet INSTANCE = new Snippet(); // V6050
    static int base = compute();

    int value;

    Snippet() {
        value = base * 2;
    }

    static int compute() {
        return 3;
    }
}

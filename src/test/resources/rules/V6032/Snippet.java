/**
 * getMin and getMax have identical bodies, and both return the smaller field.
 */
public class Snippet {
    int a;
    int b;

    int getMin() { // V6032
        return a < b ? a : b;
    }

    int getMax() {
        return a < b ? a : b;
    }
}

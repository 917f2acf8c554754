/**
 * f locks first and then second, while g nests the same two locks in reverse order.
 */
public class Snippet {
    private final Object first = new Object();
    private final Object second = new Object();

    void f() {
        synchronized (first) {
            synchronized (second) {
            }
        }
    }

    void g() {
        synchronized (second) {
            synchronized (first) { // V6129
            }
        }
    }
}

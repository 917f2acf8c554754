/**
 * Synchronizes on an interned string literal and on an autoboxed, cached Integer.
 */
public class Snippet {
    private final Integer counter = 0;

    void f() {
        synchronized ("lock") { // V6070
        }
        synchronized (counter) { // V6070
        }
    }
}

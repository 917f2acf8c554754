/**
 * value changes only under lock, but get reads it without lock; the anonymous Runnable's n is a
 * separate field and is not marked.
 */
public class Anon {
    private final Object lock = new Object();
    private int value; // V6102

    void a() {
        synchronized (lock) {
            value++;
        }
    }

    void b() {
        synchronized (lock) {
            value--;
        }
        new Runnable() {
            int n;

            public void run() {
                n++;
            }
        }.run();
    }

    int get() {
        return value;
    }
}

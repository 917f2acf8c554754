/**
 * Only the sleep inside synchronized (lock) is marked, and the later sleep holds no lock.
 */
public class Snippet {
    private final Object lock = new Object();

    void f() throws InterruptedException {
        synchronized (lock) {
            Thread.sleep(10); // V6095
        }
        Thread.sleep(10);
    }
}

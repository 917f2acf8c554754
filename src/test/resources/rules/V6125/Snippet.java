/**
 * wait() runs without holding lock's monitor and throws IllegalMonitorStateException, while
 * notifyAll runs inside synchronized.
 */
public class Snippet {
    private final Object lock = new Object();

    public void f() throws InterruptedException {
        lock.wait(); // V6125
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}

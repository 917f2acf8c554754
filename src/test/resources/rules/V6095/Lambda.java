/**
 * g's lambda sleeps while holding lock; the synchronized modifier on g does not cover the lambda's
 * later execution.
 */
public class Lambda {
    private final Object lock = new Object();

    synchronized Runnable g() {
        return () -> {
            synchronized (lock) {
                try {
                    Thread.sleep(10); // V6095
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }
}

/**
 * helper calls this.wait() without synchronization, and run calls missing.Library.call() before
 * it.
 */
public class Unresolved {
    void helper() throws InterruptedException {
        wait(); // V6125
    }

    public void run() throws InterruptedException {
        missing.Library.call();
        helper();
    }
}

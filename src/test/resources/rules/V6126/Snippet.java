/*
 * Uses a ReentrantLock's intrinsic monitor instead of its lock() and unlock() methods.
 */
import java.util.concurrent.locks.ReentrantLock;

public class Snippet {
    private final ReentrantLock lock = new ReentrantLock();

    void f() {
        synchronized (lock) { // V6126
        }
    }
}

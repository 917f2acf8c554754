/**
 * count is written in synchronized methods, but get reads it without synchronization.
 */
public class Snippet {
    private int count; // V6102

    synchronized void increment() {
        count++;
    }

    synchronized void decrement() {
        count--;
    }

    int get() {
        return count;
    }
}

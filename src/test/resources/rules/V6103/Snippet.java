/**
 * The first catch prints and drops the interrupt that sleep cleared, while the second restores it
 * on the current thread.
 */
public class Snippet {
    void f() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) { // V6103
            System.out.println("stopped");
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

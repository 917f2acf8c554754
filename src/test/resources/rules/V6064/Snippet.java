/**
 * run() executes r on the calling thread, and start() is never called.
 */
public class Snippet {
    void f(Runnable r) {
        Thread t = new Thread(r);
        t.run(); // V6064
        ((Runnable) t).run();
    }
}

/**
 * Lazily creates instance with double-checked locking on the class object, and the field is not
 * declared volatile.
 */
public class Snippet {
    private static Snippet instance; // V6082

    static Snippet get() {
        if (instance == null) {
            synchronized (Snippet.class) {
                if (instance == null) {
                    instance = new Snippet();
                }
            }
        }
        return instance;
    }
}

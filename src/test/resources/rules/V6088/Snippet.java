/**
 * c ? 1 : 2.0 promotes 1 to 1.0, so a Double is boxed on either branch.
 */
public class Snippet {
    Object f(boolean c) {
        Object o = c ? 1 : 2.0; // V6088
        int i = c ? 1 : 2;
        return o;
    }

    static void log(Object... xs) {
    }

    void g(boolean c) {
        log(c ? 1 : 2.0); // V6088
    }
}

/**
 * The second if sits on the first block's closing line but is an independent statement.
 */
public class Snippet {
    void a() { }
    void b() { }

    void f(boolean p, boolean q) {
        if (p) {
            a();
        } if (q) { // V6086
            b();
        }
    }
}

/**
 * In f, the else takes a() after a blank line and a commented-out b(), while g wraps its a() in
 * braces.
 */
public class Snippet {
    void a() { }
    void b() { }

    void f(boolean c) {
        if (c) a();
        else

        // b();
        a(); // V6132
    }

    void g(boolean c) {
        if (c) a();
        else

        // b();
        { a(); }
    }
}

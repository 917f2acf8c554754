/**
 * The else binds to the inner if (b), so h runs only when a is true and b is false.
 */
public class Snippet {
    void f(boolean a, boolean b) {
        if (a)
            if (b) g(); // V6047
        else h();
    }

    void g() { }

    void h() { }
}

/**
 * Both marked headers end in a semicolon, so the if guards nothing and run() always executes.
 */
public class Snippet {
    void run() { }

    void f(int x) {
        if (x > 0); // V6063
        run();

        for (int i = 0; i < x; i++); // V6063
    }
}

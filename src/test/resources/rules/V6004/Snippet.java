/**
 * Both branches of f log the same text, done.
 */
public class Snippet {
    void f(boolean c) {
        if (c) { // V6004
            log("done");
        } else {
            log("done");
        }
    }

    void log(String s) { }
}

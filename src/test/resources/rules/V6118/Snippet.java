/*
 * f throws a new exception without the caught IOException as its cause, while g passes that
 * IOException to the constructor.
 */
import java.io.IOException;

public class Snippet {
    void read() throws IOException { }

    void f() {
        try {
            read();
        } catch (IOException e) { // V6118
            throw new IllegalStateException();
        }
    }

    void g() {
        try {
            read();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * The catch block throws a new exception without passing on the caught one, and the catch line is
 * marked for V5306.
 */
import java.io.IOException;

public class Snippet {
    void read() throws IOException { }

    void f() {
        try {
            read();
        } catch (IOException e) { // V5306
            throw new IllegalStateException();
        }
    }
}

/*
 * A final FileInputStream field, opened in the constructor, is read one byte per call.
 */
import java.io.FileInputStream;
import java.io.IOException;

public class Snippet {
    private final FileInputStream in; // V6114

    Snippet(String name) throws IOException {
        in = new FileInputStream(name);
    }

    int read() throws IOException {
        return in.read();
    }
}

/*
 * Owns a FileInputStream and closes it in a public close method, without implementing Closeable or
 * AutoCloseable.
 */
import java.io.FileInputStream;
import java.io.IOException;

public class Snippet {
    private final FileInputStream in;

    Snippet(String name) throws IOException {
        in = new FileInputStream(name);
    }

    int read() throws IOException {
        return in.read();
    }

    public void close() throws IOException { // V6116
        in.close();
    }
}

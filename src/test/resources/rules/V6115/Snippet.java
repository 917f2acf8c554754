/*
 * Implements Closeable, but close only prints a line and leaves the in stream open.
 */
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;

public class Snippet implements Closeable {
    private final FileInputStream in; // V6115

    Snippet(String name) throws IOException {
        in = new FileInputStream(name);
    }

    int read() throws IOException {
        return in.read();
    }

    public void close() {
        System.out.println("closed");
    }
}

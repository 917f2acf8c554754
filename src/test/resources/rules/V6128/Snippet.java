/*
 * Reads from the stream after closing it, and FileInputStream then throws IOException.
 */
import java.io.FileInputStream;
import java.io.IOException;

public class Snippet {
    int f() throws IOException {
        FileInputStream in = new FileInputStream("data.bin");
        in.close(); // V6128
        return in.read();
    }
}

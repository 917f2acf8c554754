/*
 * Three methods each open a FileInputStream and read one byte: read returns without closing,
 * readAndClose closes directly, and readAndCloseQuietly closes through closeQuietly.
 */
import java.io.FileInputStream;
import java.io.IOException;

public class Snippet {
    int read(String name) throws IOException {
        FileInputStream in = new FileInputStream(name); // V6127
        return in.read();
    }

    int readAndClose(String name) throws IOException {
        FileInputStream in = new FileInputStream(name);
        int b = in.read();
        in.close();
        return b;
    }

    int readAndCloseQuietly(String name) throws IOException {
        FileInputStream in = new FileInputStream(name);
        int b = in.read();
        boolean closed = closeQuietly(in);
        return closed ? b : -1;
    }

    /**
     * Closes c and reports success; an IOException from close turns into false instead of
     * propagating.
     */
    static boolean closeQuietly(java.io.Closeable c) {
        try {
            c.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Opens a FileInputStream into a final field, then reads one byte through locals a and b, which
 * alias that field.
 */
import java.io.FileInputStream;
import java.io.IOException;

public class Aliases {
    private final FileInputStream in; // V6114

    Aliases(String name) throws IOException {
        in = new FileInputStream(name);
    }

    int read() throws IOException {
        FileInputStream a = in;
        FileInputStream b;
        b = a;
        a = b;
        return a.read();
    }
}

/*
 * A final DataInputStream field wraps a FileInputStream opened in the constructor and reads one
 * int per call.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class DataSnippet {
    private final DataInputStream in; // V6114

    DataSnippet(String name) throws IOException {
        in = new DataInputStream(new FileInputStream(name));
    }

    int read() throws IOException {
        return in.readInt();
    }
}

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
}

import java.io.IOException;

public class Snippet {
    void read() throws IOException { }

    void f() throws IOException {
        try {
            read();
        } finally {
            return; // V6051
        }
    }
}

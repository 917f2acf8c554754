/*
 * Leaves a finally block by return in f and by continue in g, either of which discards any
 * IOException that read threw.
 */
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

    void g(int[] xs) throws IOException {
        for (int x : xs) {
            try {
                read();
            } finally {
                switch (x) {
                    case 1:
                        continue; // V6051
                    default:
                        // This break leaves only the switch, so for x other than 1 the finally
                        // block completes normally.
                        break;
                }
            }
        }
    }
}

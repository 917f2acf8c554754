/*
 * Writes a Plain instance, which does not implement Serializable, and then a String, which does.
 */
import java.io.IOException;
import java.io.ObjectOutputStream;

public class Snippet {
    static class Plain { }

    void f(ObjectOutputStream out) throws IOException {
        out.writeObject(new Plain()); // V6065
        out.writeObject("text");
    }
}

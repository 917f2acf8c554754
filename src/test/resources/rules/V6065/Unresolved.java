/*
 * Writes whatever missing.Factory.make() returns, and carries no marker.
 */
import java.io.IOException;
import java.io.ObjectOutputStream;

public class Unresolved {
    void g(ObjectOutputStream out) throws IOException {
        out.writeObject(missing.Factory.make());
    }
}

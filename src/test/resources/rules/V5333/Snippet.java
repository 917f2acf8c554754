/*
 * Deserializes one object straight from the request body and returns it, whatever class the stream
 * names.
 */
import java.io.IOException;
import java.io.ObjectInputStream;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    Object read(HttpServletRequest request) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(request.getInputStream()); // V5333
        return in.readObject();
    }
}

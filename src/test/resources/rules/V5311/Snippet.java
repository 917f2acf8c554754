/*
 * A request parameter placed as one element of the argument array passed to exec is the line
 * marked for V5311.
 */
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    void list(HttpServletRequest request) throws IOException {
        String dir = request.getParameter("dir");
        Runtime.getRuntime().exec(new String[] {"ls", dir}); // V5311
    }
}

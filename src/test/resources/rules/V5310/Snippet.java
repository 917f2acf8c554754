/*
 * A request parameter passed to Runtime.exec and an environment value passed to ProcessBuilder are
 * each marked for V5310.
 */
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    void run(HttpServletRequest request) throws IOException {
        String cmd = request.getParameter("cmd");
        Runtime.getRuntime().exec(cmd); // V5310
        new ProcessBuilder(System.getenv("TOOL")).start(); // V5310
    }
}

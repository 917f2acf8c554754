import java.io.IOException;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    void run(HttpServletRequest request) throws IOException {
        String command = request.getParameter("cmd");
        Runtime.getRuntime().exec(command); // V5310
    }
}

import java.io.File;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    File open(HttpServletRequest request) {
        String name = request.getParameter("file");
        return new File("/data", name); // V5332
    }
}

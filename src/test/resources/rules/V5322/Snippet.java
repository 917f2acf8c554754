/*
 * Loads and returns whatever class the class request parameter names.
 */
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    Class<?> load(HttpServletRequest request) throws ClassNotFoundException {
        String name = request.getParameter("class");
        return Class.forName(name); // V5322
    }
}

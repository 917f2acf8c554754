/*
 * Redirects to the url request parameter as given, then again to a fixed local path that carries
 * the value only as a query string.
 */
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Snippet {
    void back(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String url = request.getParameter("url");
        response.sendRedirect(url); // V5324
        response.sendRedirect("/home?next=" + url);
    }
}

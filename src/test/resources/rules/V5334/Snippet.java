/*
 * Turns the url request parameter into a URL and opens a connection to it for the caller.
 */
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    URLConnection fetch(HttpServletRequest request) throws IOException {
        URL url = new URL(request.getParameter("url"));
        return url.openConnection(); // V5334
    }
}

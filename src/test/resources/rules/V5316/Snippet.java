/*
 * Returns the session id named by the incoming request.
 */
import jakarta.servlet.http.HttpServletRequest;

public class Snippet {
    String session(HttpServletRequest request) {
        return request.getRequestedSessionId(); // V5316
    }
}

/*
 * Logs the first command-line argument inside a message, then logs a constant message that carries
 * no marker.
 */
import java.util.logging.Logger;

public class Snippet {
    private static final Logger LOG = Logger.getLogger("app");

    public static void main(String[] args) {
        LOG.info("user: " + args[0]); // V5319
        LOG.info("started");
    }
}

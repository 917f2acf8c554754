/**
 * Reads the USER and PATH environment variables, and only USER is marked.
 */
public class Snippet {
    String f() {
        String user = System.getenv("USER"); // V6110
        String path = System.getenv("PATH");
        return user + path;
    }
}

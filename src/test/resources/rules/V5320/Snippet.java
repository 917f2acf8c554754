/**
 * Copies the caller's mode string into a JVM-wide system property.
 */
public class Snippet {
    public void configure(String mode) {
        System.setProperty("app.mode", mode); // V5320
    }
}

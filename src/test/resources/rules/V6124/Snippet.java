/**
 * (byte) 300 keeps the low eight bits, giving 44, while (byte) 200 gives -56.
 */
public class Snippet {
    void f() {
        byte b = (byte) 300; // V6124
        byte unsigned = (byte) 200;
    }
}

/*
 * A MessageDigest subclass registered as algorithm plain, whose engine ignores every input and
 * always digests to a zero-length array.
 */
import java.security.MessageDigest;

public class Snippet extends MessageDigest { // V5317
    public Snippet() {
        super("plain");
    }

    protected void engineUpdate(byte input) { }

    protected void engineUpdate(byte[] input, int offset, int len) { }

    protected byte[] engineDigest() {
        return new byte[0];
    }

    protected void engineReset() { }
}

/**
 * The public nested exception is not marked. The package-private top-level exception class below
 * is the line where V5302 must report.
 */
public class Snippet {
    public static class PublicException extends Exception { }
}

class HiddenException extends Exception { } // V5302

/**
 * b is sign-extended before >>>, so for b = -2 the result truncates back to -1.
 */
public class Snippet {
    int f(byte b, int i) {
        b >>>= 1; // V6069
        i >>>= 1;
        return b + i;
    }
}

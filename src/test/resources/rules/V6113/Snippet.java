/**
 * Character.MIN_VALUE is 0, so 0 % 65535 makes f return 0.
 */
public class Snippet {
    int f() {
        return Character.MIN_VALUE % Character.MAX_VALUE; // V6113
    }
}

/**
 * 12l and 12L denote the same long, and only the lowercase suffix is marked.
 */
public class Snippet {
    long f() {
        long big = 12l; // V6097
        long upper = 12L;
        return big + upper;
    }
}

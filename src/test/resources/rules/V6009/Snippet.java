/**
 * The char 'a' widens to int 97 and selects the capacity constructor, so the returned builder is
 * empty.
 */
public class Snippet {
    StringBuilder f() {
        return new StringBuilder('a'); // V6009
    }
}

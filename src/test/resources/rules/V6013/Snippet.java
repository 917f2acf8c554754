/**
 * Arrays inherit Object.equals, so f compares identity, not contents.
 */
public class Snippet {
    boolean f(int[] a, int[] b) {
        return a.equals(b); // V6013
    }
}

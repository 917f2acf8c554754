/**
 * Writes a[i] before comparing i with a.length.
 */
public class Snippet {
    int f(int[] a, int i) {
        a[i] = 0;
        if (i < a.length) { // V6079
            return a[i];
        }
        return -1;
    }
}

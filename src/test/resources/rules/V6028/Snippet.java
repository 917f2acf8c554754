/**
 * a[i] -= b + a[i] always leaves -b in a[i]; b *= b squares b.
 */
public class Snippet {
    void f(int[] a, int i, int b) {
        a[i] -= b + a[i]; // V6028
        b *= b;
    }
}

/**
 * The inner body ignores j, so each a[i] gains n * i; with n = 3, a[2] grows by 6.
 */
public class Snippet {
    void f(int[] a, int n) {
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) { // V6017
                a[i] += i;
            }
        }
    }
}

/**
 * Both loops share i, so the inner loop resets it; with n = 2 and m = 3 the outer body runs once.
 */
public class Snippet {
    void f(int n, int m) {
        int i;
        for (i = 0; i < n; i++) {
            for (i = 0; i < m; i++) { // V6031
                System.out.println(i);
            }
        }
    }
}

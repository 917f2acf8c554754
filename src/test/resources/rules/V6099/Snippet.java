/**
 * j starts at i, so each element is compared with itself; for {1, 2}, f returns 2.
 */
public class Snippet {
    int f(int[] a) {
        int pairs = 0;
        for (int i = 0; i < a.length; i++) {
            for (int j = i; j < a.length; j++) { // V6099
                if (a[i] == a[j]) {
                    pairs++;
                }
            }
        }
        return pairs;
    }
}

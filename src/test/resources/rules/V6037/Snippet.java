/**
 * Each loop ends its body unconditionally: break stops after one pass and continue changes
 * nothing, so f(5) returns 0 and g(5) returns 10.
 */
public class Snippet {
    int f(int n) {
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum += i;
            break; // V6037
        }
        return sum;
    }

    int g(int n) {
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum += i;
            continue; // V6037
        }
        return sum;
    }
}

/**
 * Ten steps of 0.1 sum to just under 1, so the loop body runs eleven times.
 */
public class Snippet {
    double f() {
        double sum = 0;
        for (double d = 0; d < 1; d += 0.1) { // V6108
            sum += d;
        }
        return sum;
    }
}

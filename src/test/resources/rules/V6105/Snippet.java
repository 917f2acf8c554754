/**
 * The loop steps i but tests j, so j never changes.
 */
public class Snippet {
    int f(int[] values, int i) {
        int sum = 0;
        for (int j = i; j < values.length; i++) { // V6105
            sum += values[j];
        }
        return sum;
    }
}

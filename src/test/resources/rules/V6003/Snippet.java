/**
 * Each else-if repeats its own if condition, so f(3) and g(3, true) both return 1 and no call ever
 * returns 2.
 */
public class Snippet {
    int f(int x) {
        if (x > 0) { // V6003
            return 1;
        } else if (x > 0) {
            return 2;
        }
        return 0;
    }

    int g(int x, boolean b) {
        if (b) {
            if (x > 1) { // V6003
                return 1;
            } else if (x > 1) {
                return 2;
            }
        }
        return 0;
    }
}

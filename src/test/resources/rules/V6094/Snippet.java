/**
 * a / b divides as ints first, so 7 / 2 stores 3.0, while the cast version gives 3.5.
 */
public class Snippet {
    double f(int a, int b) {
        double ratio = a / b; // V6094
        double exact = (double) a / b;
        return ratio + exact;
    }
}

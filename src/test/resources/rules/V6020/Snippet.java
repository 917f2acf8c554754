/**
 * f divides by a literal 0.0, small divides only when d < 1, a range that contains zero, and large
 * only when d exceeds 1.
 */
public class Snippet {
    double f(double x) {
        double d = 0.0;
        return x / d; // V6020
    }

    double small(double x, double d) {
        if (d < 1) {
            return x / d; // V6020
        }
        return x;
    }

    double large(double x, double d) {
        if (1 < d) {
            return x / d;
        }
        return x;
    }
}

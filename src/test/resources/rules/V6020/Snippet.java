public class Snippet {
    double f(double x) {
        double d = 0.0;
        return x / d; // V6020
    }
}

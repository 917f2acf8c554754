/*
 * Widens integer quotients to double, once as a varargs argument and once as a lambda's boxed
 * result.
 */
import java.util.function.Supplier;

public class Varargs {
    static double sum(double... xs) {
        return 0;
    }

    double g(int a, int b) {
        return sum(a / b); // V6094
    }

    Supplier<Double> s(int a, int b) {
        return () -> a / b; // V6094
    }
}

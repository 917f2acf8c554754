/**
 * Uses a hand-typed 3.14159 for pi rather than Math.PI.
 */
public class Snippet {
    double area(double r) {
        double pi = 3.14159; // V6107
        return pi * r * r;
    }
}

/**
 * i widens to double, so i == 0.5 is false for every int, while i == 2.0 holds for i = 2.
 */
public class Snippet {
    boolean f(int i) {
        return i == 0.5; // V6011
    }

    boolean g(int i) {
        return i == 2.0;
    }
}

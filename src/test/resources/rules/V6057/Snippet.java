/**
 * x > 10 implies x > 5, so the first test reduces to x > 10.
 */
public class Snippet {
    void f(int x) {
        if (x > 5 && x > 10) { // V6057
            System.out.println(x);
        }
        if (x > 0 && x < 10) {
            System.out.println(x);
        }
    }
}

/**
 * The second group of three calls targets b, but its last call repeats a.shrink(3).
 */
public class Snippet {
    static class Shape {
        void move(int d) { }
        void grow(int d) { }
        void shrink(int d) { }
    }

    void f(Shape a, Shape b) {
        a.move(1);
        a.grow(2);
        a.shrink(3);
        b.move(1);
        b.grow(2);
        a.shrink(3); // V6072
    }
}

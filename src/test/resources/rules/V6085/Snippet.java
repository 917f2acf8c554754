/**
 * The third clause compares a.y with z, and a.z is never read.
 */
public class Snippet {
    static class Point {
        int x;
        int y;
        int z;
    }

    boolean same(Point a, int x, int y, int z) {
        return a.x == x && a.y == y && a.y == z; // V6085
    }
}

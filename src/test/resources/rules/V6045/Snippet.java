/**
 * The last clause compares a.z with b.y, while the other two clauses pair matching fields.
 */
public class Snippet {
    int x;
    int y;
    int z;

    boolean same(Snippet a, Snippet b) {
        return a.x == b.x
            && a.y == b.y
            && a.z == b.y; // V6045
    }
}

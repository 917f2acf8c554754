/**
 * The condition tests the parameter counts, while count holds read()'s result.
 */
public class Snippet {
    int read() { return 1; }

    int f(int counts) {
        int count = read();
        if (counts > 0) { // V6080
            return 1;
        }
        return count;
    }
}

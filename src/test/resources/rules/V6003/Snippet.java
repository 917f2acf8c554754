public class Snippet {
    int f(int x) {
        if (x > 0) { // V6003
            return 1;
        } else if (x > 0) {
            return 2;
        }
        return 0;
    }
}

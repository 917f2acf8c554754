/**
 * loop calls itself with no exit condition, while countdown stops once n <= 0.
 */
public class Snippet {
    void loop() { // V6062
        loop();
    }

    int countdown(int n) {
        if (n <= 0) {
            return 0;
        }
        return countdown(n - 1);
    }
}

/*
 * Seeds Random with the current time in milliseconds and returns one int.
 */
import java.util.Random;

public class Snippet {
    int f() {
        Random random = new Random(System.currentTimeMillis()); // V6109
        return random.nextInt();
    }
}

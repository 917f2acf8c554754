/*
 * A Random seeded with the current time is the line marked for V5307.
 */
import java.util.Random;

public class Snippet {
    int roll() {
        Random random = new Random(System.currentTimeMillis()); // V5307
        return random.nextInt(6);
    }
}

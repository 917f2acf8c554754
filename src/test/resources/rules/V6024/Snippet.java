/**
 * Inside do-while(false), continue jumps to the false test and ends the loop just as break would.
 */
public class Snippet {
    void f(boolean c) {
        do {
            if (c) {
                continue; // V6024
            }
            System.out.println("once");
        } while (false);
    }
}

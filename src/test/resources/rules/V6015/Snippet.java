/**
 * x =- y parses as x = -y; the unmarked x =-1 stores -1.
 */
public class Snippet {
    int x;

    void f(int y) {
        x =- y; // V6015
        x =-1;
    }
}

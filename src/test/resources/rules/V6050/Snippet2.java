/**
 * create yields null, and then the static block builds INSTANCE while base is still 0, so value is
 * 0; base becomes 3 only afterward.
 */
public class Snippet2 {
    static Snippet2 INSTANCE = create();

    static {
        INSTANCE = new Snippet2(); // V6050
    }

    static int base = compute();

    int value;

    Snippet2() {
        value = base * 2;
    }

    static Snippet2 create() {
        return null;
    }

    static int compute() {
        return 3;
    }
}

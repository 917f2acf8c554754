/**
 * Cases 1 and 2 have identical bodies, each calling a() and then breaking.
 */
public class Snippet {
    void a() { }
    void b() { }

    void f(int x) {
        switch (x) {
            case 1: // V6067
                a();
                break;
            case 2:
                a();
                break;
            default:
                b();
                break;
        }
    }
}

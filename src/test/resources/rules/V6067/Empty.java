/**
 * Has no markers: each case 2 body is an empty block that falls through, to b() in g, and in h
 * cases 1 and 2 both return 5.
 */
public class Empty {
    void a() { }
    void b() { }

    void g(int x) {
        switch (x) {
            case 1:
                a();
                break;
            case 2: { }
            default:
                b();
        }
    }

    int h(int x) {
        switch (x) {
            case 1: { }
            case 2:
                return 5;
            default:
                return 6;
        }
    }
}

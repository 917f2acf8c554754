/**
 * defalt: is a statement label, not the default keyword, so no branch matches x = 2.
 */
public class Snippet {
    void a() { }

    void f(int x) {
        switch (x) {
            case 1:
                a();
                break;
            defalt: // V6077
                a();
                break;
        }
    }
}

/**
 * A leading zero makes an octal literal: 010 is 8 and 012 is 10; 0740 is left unmarked.
 */
public class Snippet {
    void use(int value) { }

    void f() {
        int total = 010; // V6061
        use(total);

        use(012); // V6061

        int rwxr = 0740;
        use(rwxr);
    }
}

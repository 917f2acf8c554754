/**
 * Only the literal assigned to the variable named password is marked for V5305. The literal in pwd
 * is not, so a report there would fail the test.
 */
public class Snippet {
    void connect() {
        String password = "hunter2"; // V5305
        String pwd = "x";
        use(password, pwd);
    }

    void use(String a, String b) { }
}

/**
 * Tests the runtime class by its simple name, so a class named Foo in any package matches.
 */
public class Snippet {
    boolean f(Object a) {
        return a.getClass().getSimpleName().equals("Foo"); // V6054
    }
}

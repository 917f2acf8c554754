/**
 * getClass on any Class object yields Class.class, so twice == literal always holds.
 */
public class Snippet {
    Object f(Object o) {
        Class<?> twice = o.getClass().getClass(); // V6112
        Class<?> literal = String.class.getClass(); // V6112
        return twice == literal ? o.getClass() : null;
    }
}

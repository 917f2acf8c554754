/**
 * Derived's compareTo(Derived) overloads rather than overrides compareTo(Snippet), so comparisons
 * through Comparable still use value; Leaf overrides with the matching parameter type.
 */
public class Snippet implements Comparable<Snippet> {
    int value;

    public int compareTo(Snippet o) {
        return Integer.compare(value, o.value);
    }

    static class Derived extends Snippet {
        int extra;

        public int compareTo(Derived o) { // V6056
            return Integer.compare(extra, o.extra);
        }
    }

    static class Middle extends Snippet { }

    static class Leaf extends Middle {
        public int compareTo(Snippet o) {
            return 0;
        }
    }
}

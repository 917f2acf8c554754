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
}

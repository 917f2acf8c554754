/**
 * dowork and hashcode differ in case from doWork and hashCode, so neither one overrides.
 */
public class Snippet {
    static class Base {
        void doWork() { }
    }

    static class Child extends Base {
        void dowork() { } // V6098

        public int hashcode() { // V6098
            return 1;
        }
    }
}

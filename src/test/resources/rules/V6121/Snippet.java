public class Snippet {
    // A comment on a call's line excuses it; the marked call shares its line with the statement
    // before it, so the marker is not taken as such a comment.
    static class Calc {
        int compute(int a) {
            return a * 2;
        }
    }

    int f(Calc c) {
        int r1 = c.compute(1);
        int r2 = c.compute(2);
        int r3 = c.compute(3);
        int r4 = c.compute(4);
        int r5 = c.compute(5);
        int r6 = c.compute(6);
        int r7 = c.compute(7);
        int r8 = c.compute(8);
        int r9 = c.compute(9); c.compute(10); // V6121
        return r1 + r2 + r3 + r4 + r5 + r6 + r7 + r8 + r9;
    }
}

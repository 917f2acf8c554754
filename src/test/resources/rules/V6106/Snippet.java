/**
 * Casting to int first caps l at Integer.MAX_VALUE, so for 5e9, l is 2147483647 while m is
 * 5000000000.
 */
public class Snippet {
    long f(double d) {
        long l = (int) d; // V6106
        long m = (long) d;
        return l + m;
    }
}

/*
 * BigDecimal(0.1) takes the double's inexact binary value, while 0.5 converts exactly and is not
 * marked.
 */
import java.math.BigDecimal;

public class Snippet {
    boolean f(BigDecimal other) {
        BigDecimal tenth = new BigDecimal(0.1); // V6068
        BigDecimal half = new BigDecimal(0.5);
        return other.equals(tenth); // V6068
    }
}

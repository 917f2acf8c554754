/*
 * YYYY is the week-based year, so near year end both marked formatters can print the next year;
 * YYYY-ww pairs it with week numbers and is not marked.
 */
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;

public class Snippet {
    void f() {
        SimpleDateFormat format = new SimpleDateFormat("YYYY-MM-dd"); // V6122
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("YYYY-MM-dd"); // V6122
        SimpleDateFormat week = new SimpleDateFormat("YYYY-ww");
    }
}

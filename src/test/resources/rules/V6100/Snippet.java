/*
 * list.addAll(list) is marked, while adding from other is not.
 */
import java.util.List;

public class Snippet {
    void f(List<String> list, List<String> other) {
        list.addAll(list); // V6100
        list.addAll(other);
    }
}

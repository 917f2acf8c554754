/*
 * Places CrossOrigin once with no arguments on the class and once with the wildcard origin on a
 * method, both marked.
 */
import org.springframework.web.bind.annotation.CrossOrigin;

@CrossOrigin // V5325
public class Snippet {
    @CrossOrigin(value = "*") // V5325
    public String hello() {
        return "hello";
    }
}

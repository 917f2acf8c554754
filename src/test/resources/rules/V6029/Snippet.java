/**
 * f hands its height and width to resize's width and height parameters in crossed order.
 */
public class Snippet {
    void resize(int width, int height) { }

    void f(int width, int height) {
        resize(height, width); // V6029
    }
}

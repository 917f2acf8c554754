public class Snippet {
    enum Color { RED, GREEN, BLUE }

    int f(Color c) {
        int r = 0;
        switch (c) { // V6002
            case RED:
                r = 1;
                break;
            case GREEN:
                r = 2;
                break;
        }
        r++;
        return r;
    }
}

/**
 * Switches over three enums, each leaving exactly one constant without a case; the Color and Level
 * switches are marked, while the Mode switch, whose unhandled constant is NA, is not.
 */
public class Snippet {
    enum Color { RED, GREEN, BLUE }

    enum Level { LOW(1), MID(2), HIGH(3), TOP(4); Level(int v) { } }

    enum Mode { A(1), B(2), C(3), NA(0); Mode(int v) { } }

    int f(Color c) {
        int r = 0;
        // BLUE matches no case, so r stays 0 and f(BLUE) returns 1.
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

    int g(Level l) {
        int r = 0;
        switch (l) { // V6002
            case LOW:
                r = 1;
                break;
            case MID:
                r = 2;
                break;
            case HIGH:
                r = 3;
                break;
        }
        r++;
        return r;
    }

    int h(Mode m) {
        int r = 0;
        // Only NA falls past every case here, leaving r at 0 so that h(NA) returns 1.
        switch (m) {
            case A:
                r = 1;
                break;
            case B:
                r = 2;
                break;
            case C:
                r = 3;
                break;
        }
        r++;
        return r;
    }
}

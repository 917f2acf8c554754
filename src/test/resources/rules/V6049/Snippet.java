/**
 * Defines equals by id alone and declares no hashCode.
 */
public class Snippet { // V6049
    int id;

    public boolean equals(Object o) {
        return o instanceof Snippet && ((Snippet) o).id == id;
    }
}

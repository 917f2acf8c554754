/*
 * An Externalizable class whose only constructor takes an int, and a Serializable Derived whose
 * superclass Base declares no no-argument constructor.
 */
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public class Snippet implements Externalizable { // V6087
    private int value;

    /**
     * Externalizable deserialization instantiates through a public no-argument constructor, and
     * this constructor is the only one declared.
     */
    public Snippet(int value) {
        this.value = value;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        value = in.readInt();
    }

    static class Base {
        Base(int seed) { }
    }

    static class Derived extends Base implements Serializable { // V6087
        Derived() {
            super(1);
        }
    }
}

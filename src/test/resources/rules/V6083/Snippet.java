/*
 * writeExternal emits width and then height, while readExternal reads the two ints back into
 * height and then width.
 */
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Snippet implements Externalizable {
    private int width;
    private int height;

    public Snippet() { }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(width);
        out.writeInt(height);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException { // V6083
        // With width 2 and height 5, the stream holds 2, 5, so height becomes 2 and width becomes
        // 5.
        height = in.readInt();
        width = in.readInt();
    }
}

package unnamed;

import com.google.protobuf.ByteString;

public abstract class ValueWriter2 {

    /** Writes a null. */
    public abstract void writeNull();

    /** Writes a double. */
    public abstract void writeDouble(double value);

    /** Writes a long. */
    public abstract void writeLong(long value);

    /** Writes a string. */
    public abstract void writeString(String value);

    /** Writes an opaque array of bytes. */
    public abstract void writeBytes(ByteString value);
}

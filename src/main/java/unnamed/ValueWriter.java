/*
 * Writes typed values under field descriptors. Each method returns a ValueWriter so calls can be
 * chained, and any of them may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter {
    public ValueWriter writeInt(FieldDescriptor field, int v) throws IOException;
    public ValueWriter writeLong(FieldDescriptor field, long v) throws IOException;
    public ValueWriter writeDouble(FieldDescriptor field, double v) throws IOException;
    public ValueWriter writeBoolean(FieldDescriptor field, boolean v) throws IOException;
    public ValueWriter writeObject(FieldDescriptor field, Object v) throws IOException;
}

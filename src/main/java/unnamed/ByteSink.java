/*
 * A sink that takes a byte buffer with a length and can be flushed and closed; only flush declares
 * IOException.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface ByteSink extends Closeable, Flushable {
    void write(ByteBuffer byteBuffer, long length);


    @Override
    void flush() throws IOException;

    @Override
    void close();
}

/*
 * Static helpers that call limit, mark, position and reset on a java.nio.Buffer through its Buffer
 * type.
 */
package unnamed;

import java.nio.Buffer;

public abstract class BufferOps {

    public static void setLimit(Buffer buffer, int newLimit) {

        buffer.limit(newLimit);
    }

    public static void mark(Buffer buffer) {
        buffer.mark();
    }

    public static void setPosition(Buffer buffer, int newPosition) {
        buffer.position(newPosition);
    }

    public static void reset(Buffer buffer) {
        buffer.reset();
    }
}

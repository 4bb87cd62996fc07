/*
 * Adapts an OutputStream to ByteSink. write drains byteCount bytes from the Buffer's head segments
 * into the stream, one segment chunk at a time, checking timeout before each chunk and returning
 * emptied segments to SegmentPool. IOExceptions from write and close are rethrown unchecked
 * through sneakyThrow, while flush declares its IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamSink implements ByteSink {
    public final OutputStream outputStream;
    public final Timeout timeout;

    public OutputStreamSink(OutputStream outputStream, Timeout timeout) {
        // The names "out" and "timeout" are the labels used if either argument is null.
        Preconditions4.checkNotNullParameter(outputStream, "out");
        Preconditions4.checkNotNullParameter(timeout, "timeout");
        this.outputStream = outputStream;
        this.timeout = timeout;
    }

    @Override
    public void close() {
        try {
            this.outputStream.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void flush() throws IOException {
        this.outputStream.flush();
    }

    public String toString() {
        return "sink(" + this.outputStream + ')';
    }

    @Override
    public void write(Buffer buffer, long byteCount) {
        try {
            Preconditions4.checkNotNullParameter(buffer, "source");
            // byteCount must fit within buffer.size(); this is checked before any byte moves.
            Util.checkOffsetAndCount(buffer.size(), 0, byteCount);
            while (byteCount > 0) {
                // The timeout is checked between chunks, not during a chunk's stream write.
                this.timeout.throwIfReached();
                Segment segment = buffer.head;
                Preconditions4.checkNotNull(segment);
                // A chunk is capped at the bytes left in the head segment, so the int cast cannot
                // overflow. Example: for byteCount 10000 with 8192 readable bytes in the head,
                // 8192 are written now and 1808 on the next pass.
                int toCopy = (int) Math.min(byteCount, segment.limit - segment.pos);
                this.outputStream.write(segment.data, segment.pos, toCopy);
                segment.pos += toCopy;
                long written = (long) toCopy;
                byteCount -= written;
                // pos and size are updated before any pop, so the buffer's bookkeeping matches
                // what reached the stream even if the next chunk fails.
                buffer.setSize(buffer.size() - written);
                if (segment.pos == segment.limit) {
                    // A fully read segment is unlinked and recycled; a partly read one stays as
                    // head with pos advanced.
                    buffer.head = segment.pop();
                    SegmentPool.recycle(segment);
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so the erased cast lets the
        // original IOException pass unchanged. The return type exists only so callers can write
        // throw and end the path.
        throw (T) thrown;
    }
}

/*
 * Adapts a kotlinx.coroutines.c to SegmentHandler, passing each handle call's segment and index to
 * delegate.a.
 */
package unnamed;

public final class DelegatingHandler implements SegmentHandler {
    public final kotlinx.coroutines.c delegate;

    public DelegatingHandler(final kotlinx.coroutines.c delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handle(SegmentNode segment, int index) {
        this.delegate.a(segment, index);
    }
}

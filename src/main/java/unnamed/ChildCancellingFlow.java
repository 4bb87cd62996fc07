/*
 * Wraps a Flow together with a kotlinx.coroutines.n value held as job. Collection goes straight to
 * the wrapped flow, and fusion requests go to FlowUtils.fuse with this wrapper, not the inner
 * flow, as the source.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;

public final class ChildCancellingFlow implements Flow, DataSource2, FusibleFlow {

    public final kotlinx.coroutines.n job;

    public final Flow flow;

    public ChildCancellingFlow(Flow flow, kotlinx.coroutines.n job) {
        this.job = job;
        this.flow = flow;
    }

    @Override
    public Object collect(AttachmentListener collector, Continuation2 continuation) {
        // The collector and continuation reach the wrapped flow unchanged, and its result is
        // returned as is.
        return this.flow.collect(collector, continuation);
    }

    @Override
    public DataSource2 fuse(CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        return FlowUtils.fuse(this, coroutineContext, capacity, bufferOverflow);
    }
}

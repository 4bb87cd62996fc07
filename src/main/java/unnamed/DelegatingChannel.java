/*
 * Wraps another channel so that a coroutine can serve as that channel: send, receive, polling,
 * iteration, close and the select clauses all go straight to delegate. Only cancellation involves
 * this object as well. cancel builds a cause if none is given and passes it to V. V turns the
 * cause into a CancellationException, cancels the delegate with it, and then applies the same
 * exception to this coroutine.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.JobCancellationException;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.channels.ChannelIterator;

public abstract class DelegatingChannel extends kotlinx.coroutines.a implements Channel {
    public final Channel delegate;

    public final Channel getDelegate() {
        return this.delegate;
    }

    public final Channel asChannel() {
        return this;
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        // When isCancelled already reports true, a repeated cancel returns without touching the
        // delegate again.
        if (!isCancelled()) {
            if (cancellationException == null) {
                // A null argument is replaced by a JobCancellationException that carries this
                // object, so V never receives null from this path.
                cancellationException = new JobCancellationException(JobSupport.G(this), (Throwable) null, this);
            }
            V(cancellationException);
        }
    }

    // Cancels the underlying channel first, then this coroutine.
    @Override
    public void V(Throwable th) {
        // The same exception object goes to both the delegate and this coroutine, so both see an
        // identical cause.
        CancellationException exception = JobSupport.U0(this, th, (String) null, 1, (Object) null);
        this.delegate.cancel(exception);
        S(exception);
    }

    @Override
    public ChannelIterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public Object receive(Continuation continuation) {
        return this.delegate.receive(continuation);
    }

    @Override
    public Object trySend(Object e) {
        return this.delegate.trySend(e);
    }

    @Override
    public Object send(Object e, Continuation continuation) {
        return this.delegate.send(e, continuation);
    }

    @Override
    public void invokeOnClose(CloseHandler handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public SelectClause1 getOnSend() {
        return this.delegate.getOnSend();
    }

    @Override
    public boolean close(Throwable th) {
        return this.delegate.close(th);
    }

    @Override
    public boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }

    @Override
    public Object poll() {
        return this.delegate.poll();
    }

    @Override
    public Object receiveOrNull(Continuation continuation) {
        Object receiveOrNull = this.delegate.receiveOrNull(continuation);
        CoroutineUtils.probeSuspend();
        // The delegate's result is returned unchanged after the probe call.
        return receiveOrNull;
    }

    @Override
    public SelectClause1 getOnReceive() {
        return this.delegate.getOnReceive();
    }

    public DelegatingChannel(CoroutineContext coroutineContext, Channel channel, boolean z, boolean z2) {
        // The two flags pass to the superclass unchanged. Because the superclass constructor runs
        // before the next line, delegate is still null during that constructor.
        super(coroutineContext, z, z2);
        this.delegate = channel;
    }
}

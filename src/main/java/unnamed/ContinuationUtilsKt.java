/*
 * Resumes a continuation with either a value or a throwable. resumeValue and resumeException only
 * forward to dispatchValue and dispatchException. Those look up a CoroutineDispatcher in the
 * continuation's context and, when one is present, let the continuation resume through that
 * dispatcher. With no dispatcher in the context, the continuation is resumed inline on the calling
 * thread through resumeWith.
 */
package unnamed;

import kotlin.Result;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class ContinuationUtilsKt {
    public static final void resumeValue(DispatchableContinuation continuation, Object value) {
        dispatchValue(continuation, value);
    }

    public static final void resumeException(DispatchableContinuation continuation, Throwable exception) {
        dispatchException(continuation, exception);
    }

    // Resumes on the context's dispatcher when there is one, otherwise directly
    public static final void dispatchValue(DispatchableContinuation continuation, Object value) {
        CoroutineDispatcher coroutineDispatcher = (CoroutineDispatcher) continuation.getContext().get(CoroutineDispatcher.b);
        if (coroutineDispatcher != null) {
            continuation.resumeOn(coroutineDispatcher, value);
            return;
        }
        continuation.resumeWith(Result.constructor_impl(value));
    }

    public static final void dispatchException(DispatchableContinuation continuation, Throwable exception) {
        CoroutineDispatcher coroutineDispatcher = (CoroutineDispatcher) continuation.getContext().get(CoroutineDispatcher.b);
        if (coroutineDispatcher != null) {
            continuation.resumeWithExceptionOn(coroutineDispatcher, exception);
            return;
        }
        // The throwable is first wrapped by createFailure, so the Result carries a failure rather
        // than the exception as an ordinary value.
        continuation.resumeWith(Result.constructor_impl(ResultFailureFactory.createFailure(exception)));
    }
}

/*
 * Static forwarding entry points for coroutine builders. launch, async and withContext delegate to
 * CoroutineBuildersCommon, and runBlocking delegates to BlockingCoroutineBuilders, with arguments
 * and results passed through unchanged. The class holds no state.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineStart;

public abstract class CoroutineBuildersKt {
    public static final CoroutineJob launch(CoroutineScopeHandle $this$launch, CoroutineContext context, CoroutineStart start, CoroutineBlock record) {
        return CoroutineBuildersCommon.launch($this$launch, context, start, record);
    }

    /**
     * The $default forms pass their trailing int and Object through untouched; the delegate
     * decides which defaults apply.
     */
    public static CoroutineJob launch$default(CoroutineScopeHandle sc, CoroutineContext coroutineContext, CoroutineStart coroutineStart, CoroutineBlock record, int i, Object obj) {
        return CoroutineBuildersCommon.launch$default(sc, coroutineContext, coroutineStart, record, i, obj);
    }

    public static final kotlinx.coroutines.Deferred async(CoroutineScopeHandle $this$async, CoroutineContext context, CoroutineStart start, CoroutineBlock record) {
        return CoroutineBuildersCommon.async($this$async, context, start, record);
    }

    public static kotlinx.coroutines.Deferred async$default(CoroutineScopeHandle sc, CoroutineContext coroutineContext, CoroutineStart coroutineStart, CoroutineBlock record, int i, Object obj) {
        return CoroutineBuildersCommon.async$default(sc, coroutineContext, coroutineStart, record, i, obj);
    }

    public static final Object runBlocking(CoroutineContext context, CoroutineBlock record) {
        return BlockingCoroutineBuilders.runBlocking(context, record);
    }

    public static Object runBlocking$default(CoroutineContext coroutineContext, CoroutineBlock record, int i, Object obj) {
        return BlockingCoroutineBuilders.runBlocking$default(coroutineContext, record, i, obj);
    }

    /**
     * Takes the caller's continuation as $completion, following Kotlin's convention for suspending
     * functions, so the Object returned may be a suspension marker rather than the final value.
     */
    public static final Object withContext(CoroutineContext context, CoroutineBlock record, CoroutineContinuation $completion) {
        return CoroutineBuildersCommon.withContext(context, record, $completion);
    }

}

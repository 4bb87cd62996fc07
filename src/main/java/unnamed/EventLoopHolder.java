/*
 * Keeps one CoroutineEventLoop per thread in a ThreadLocal reached through the single instance.
 * getEventLoop returns the calling thread's loop, or null if none is set. getOrCreateEventLoop
 * creates a loop with EventLoopFactory on first use and stores it, so later calls on that thread
 * reuse it. setEventLoop and clearEventLoop replace or remove only the calling thread's value.
 */
package unnamed;

public final class EventLoopHolder {
    public static final ThreadLocal eventLoopLocal;
    public static final EventLoopHolder instance;

    static {
        EventLoopHolder eventLoopHolder = new EventLoopHolder();
        instance = eventLoopHolder;
        eventLoopLocal = ThreadLocalFactory.create(new Tag("ThreadLocalEventLoop"));
    }

    public final CoroutineEventLoop getEventLoop() {
        return (CoroutineEventLoop) eventLoopLocal.get();
    }

    public final CoroutineEventLoop getOrCreateEventLoop() {
        ThreadLocal threadLocal = eventLoopLocal;
        CoroutineEventLoop eventLoop = (CoroutineEventLoop) threadLocal.get();
        if (eventLoop != null) {
            return eventLoop;
        }
        CoroutineEventLoop created = EventLoopFactory.createEventLoop();
        threadLocal.set(created);
        return created;
    }

    public final void clearEventLoop() {
        eventLoopLocal.set(null);
    }

    public final void setEventLoop(CoroutineEventLoop eventLoop) {
        eventLoopLocal.set(eventLoop);
    }
}

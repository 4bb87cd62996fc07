/*
 * Loads every ServicePlugin implementation once, when the class initializes, and keeps them as a
 * list. reportUncaught hands a throwable to the current thread's uncaught exception handler.
 */
package unnamed;

import java.util.Collection;
import java.util.ServiceLoader;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt__SequencesKt;

public abstract class PluginRegistry {
    public static final Collection<ServicePlugin> services;

    public static final void reportUncaught(Throwable e) {
        Thread cur = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = cur.getUncaughtExceptionHandler();
        // Without an explicitly set handler, the thread's ThreadGroup acts as the handler.
        handler.uncaughtException(cur, e);
    }

    static {
        Sequence sequence = SequencesKt__SequencesKt.asSequence(ServiceLoader.load(ServicePlugin.class, ServicePlugin.class.getClassLoader()).iterator());
        services = (Collection) CollectionUtils.toList(sequence);
    }

    public static final Collection<ServicePlugin> getServices() {
        return services;
    }
}

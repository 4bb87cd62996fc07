/*
 * Chooses once, at class load, the Delay used for timed coroutine work.
 */
package unnamed;

import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.Delay;

public abstract class MainDispatchers {
    public static final boolean mainDelayEnabled = SystemProps.systemProp("kotlinx.coroutines.main.delay", false);
    public static final Delay mainDispatcher = createMainDispatcher();

    public static final Delay getMainDispatcher() {
        return mainDispatcher;
    }

    public static final Delay createMainDispatcher() {
        if (!mainDelayEnabled) {
            return DefaultExecutor.INSTANCE;
        }
        MainCoroutineDispatcher main = CoroutineDispatchers.getMain();
        // The Main dispatcher is used only when the kotlinx.coroutines.main.delay property is
        // true, the dispatcher is present and it implements Delay; every other case falls back to
        // DefaultExecutor.
        return !MainDispatcherSupport.isMissing(main) && (main instanceof Delay) ? (Delay) main : DefaultExecutor.INSTANCE;
    }
}

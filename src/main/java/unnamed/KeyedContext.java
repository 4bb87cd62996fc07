/*
 * Abstract keyed context that keeps an insertion-ordered element map and leaves key lookup to
 * subclasses; EmptyContext is one shared instance that answers null for every key.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KeyedContext {

    public final Map elements = new LinkedHashMap();

    public final Map getElements() {
        return this.elements;
    }

    public abstract Object getElement(ContextKey contextKey);

    public static final class EmptyContext extends KeyedContext {
        public static final EmptyContext INSTANCE = new EmptyContext();

        @Override // unnamed.KeyedContext
        public Object getElement(ContextKey key) {
            return null;
        }
    }

    public interface ContextKey {
    }
}

/*
 * Abstract RF whose query, comparison and hashing methods each pass straight to the instance that
 * subclasses return from delegate().
 */
package unnamed;

public abstract class ForwardingMultimap extends Lq implements RF {

    // Query/View operations

    public abstract RF delegate();

    @Override
    public boolean containsKey(Object key) {
        return delegate().containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return delegate().containsValue(value);
    }

    @Override
    public boolean isEmpty() {
        return delegate().isEmpty();
    }

    @Override
    public int size() {
        return delegate().size();
    }

    // Comparison and hashing

    @Override
    public boolean equals(Object object) {
        // The identity check comes first, so a wrapper equals itself even when the delegate's
        // equals would not accept the wrapper.
        return object == this || delegate().equals(object);
    }

    @Override
    public int hashCode() {
        return delegate().hashCode();
    }

    @Override
    public boolean containsEntry(Object key, Object value) {
        return delegate().containsEntry(key, value);
    }

}

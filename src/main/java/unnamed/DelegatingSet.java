/*
 * Abstract Set that forwards equals and hashCode to the set returned by delegate(), and offers
 * standard versions built from Guava's Sets helpers that work over this set's own contents.
 */
package unnamed;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

public abstract class DelegatingSet extends DelegatingCollection implements Set {


    public abstract Set delegate();

    @Override // java.lang.Object
    public boolean equals(Object object) {
        // Identity is checked first, so a set equals itself without calling delegate().
        return object == this || delegate().equals(object);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return delegate().hashCode();
    }

    public boolean standardEquals(Object object) {
        return Sets.equalsImpl(this, object);
    }

    public int standardHashCode() {
        return Sets.hashCodeImpl(this);
    }

    @Override
    public boolean standardRemoveAll(Collection<?> collection) {
        return Sets.removeAllImpl(this, (Collection) Assertions.checkNotNull(collection));
    }
}

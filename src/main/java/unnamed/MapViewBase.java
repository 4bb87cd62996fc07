/*
 * Abstract map whose standard views are final and delegate to abstract hooks: entrySet to entries,
 * keySet to keys, size to count. values goes to valueCollection, which by default falls back to
 * AbstractMap's values view built over entrySet.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class MapViewBase extends AbstractMap implements Map, MapMarker {
   public abstract Set<Map.Entry<Object, Object>> entries();

   public abstract Set<Object> keys();

   public abstract int count();

   public Collection<Object> valueCollection() {
      return super.values();
   }

   @Override
   public final Set<Map.Entry<Object, Object>> entrySet() {
      return this.entries();
   }

   @Override
   public final Set<Object> keySet() {
      return this.keys();
   }

   @Override
   public final int size() {
      return this.count();
   }

   @Override
   public final Collection<Object> values() {
      return this.valueCollection();
   }
}

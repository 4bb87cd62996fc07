/*
 * Keeps AutoCloseable objects under string keys so they can be fetched later and closed together.
 * Calling clear closes every stored object and then runs the onCleared hook.
 */
package unnamed;

/**
 * Stores {@link AutoCloseable} objects by key and closes them when cleared.
 */
public abstract class ClosableStore {
   public final CloseableMap closeables = new CloseableMap();

   public final void addCloseable(String key, AutoCloseable closeable) {
      Preconditions4.checkNotNull(key, "key");
      Preconditions4.checkNotNull(closeable, "closeable");
      CloseableMap map = this.closeables;
      if (map != null) {
         map.addCloseable(key, closeable);
      }

   }

   public final void clear() {
      CloseableMap map = this.closeables;
      if (map != null) {
         map.closeAll();
      }

      // The hook runs after the stored closeables have been closed.
      this.onCleared();
   }

   public final AutoCloseable getCloseable(String key) {
      Preconditions4.checkNotNull(key, "key");
      CloseableMap map = this.closeables;
      return map != null ? map.getCloseable(key) : null;
   }

   /**
    * Empty by default, so subclasses override it to add their own cleanup.
    */
   public void onCleared() {
   }
}

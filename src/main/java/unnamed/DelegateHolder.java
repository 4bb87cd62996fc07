package unnamed;

/**
 * Provides access to the underlying delegate.
 */
public interface DelegateHolder {

    Delegate getDelegate();
}

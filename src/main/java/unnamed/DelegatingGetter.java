/*
 * Combines the delegate-source and accessor contracts, exposing the delegate and a nested accessor
 * type.
 */
package unnamed;

public interface DelegatingGetter extends DelegateSource, Accessor {
    Object getDelegate();

    DelegatingGetter.DelegatingAccessor getGetter();

    public interface DelegatingAccessor extends DelegateSourceAccessor, Accessor {
    }
}

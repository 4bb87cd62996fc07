/*
 * Single-method factory taking a class and a ValueEncoder and returning another ProviderFactory.
 */
package unnamed;

public interface ProviderFactory {
    ProviderFactory create(Class type, ValueEncoder encoder);
}

/*
 * Returns a ServiceRegistry built from an anonymous ServiceDefinition registered under the
 * ServiceDefinition class.
 */
package unnamed;

public abstract class ServiceProvider {
    public static ServiceRegistry provide() {
        return ServiceRegistry.of(new ServiceDefinition() {
        }, ServiceDefinition.class);
    }
}

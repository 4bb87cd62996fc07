/*
 * Abstract base that implements DataSource2 without adding any members of its own.
 */
package unnamed;

public abstract class BaseIpHandler implements DataSource2 {
    
}
